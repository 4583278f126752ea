/*
 * Runs one deferred GameActivity step chosen by action; values other than 0 and 1 fade the splash.
 */
package unnamed

import com.app.chromux.GameActivity

class DelayedGameAction(
	private val activity: GameActivity,
	private val action: Int
) : Runnable {

	override fun run() {
		when (action) {
			0 -> activity.hideSplashOverlay()
			1 -> activity.clearBackPressedFlag()
			else -> activity.fadeOutSplash()
		}
	}
}
