/*
 * Runs one MainActivity action chosen by code: 0, 1 and 2 call activity methods, and any other
 * value resets doubleBackToExitPressedOnce.
 */
package unnamed

import com.app.chromux.MainActivity

class ActivityRunnable(
    val activity: MainActivity,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> MainActivity.refreshAdVisibility(activity)
            1 -> MainActivity.runDeferredAction(activity)
            2 -> activity.updateTabCounter()
            else -> activity.doubleBackToExitPressedOnce = false
        }
    }
}
