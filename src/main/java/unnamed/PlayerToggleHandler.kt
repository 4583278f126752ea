/*
 * Adapts player callbacks to AdvancedVideoPlayerActivity by mode: mode 1 wraps a number in a
 * player action, mode 0 toggles 8D audio, and other modes seek forward or back on a Boolean.
 */
package unnamed

import com.app.chromux.AdvancedVideoPlayerActivity

class PlayerToggleHandler(private val activity: AdvancedVideoPlayerActivity, private val mode: Int) : (Any?) -> Unit {

    fun handleToggle(z: Boolean) {
        when (mode) {
            0 -> { // 8D Toggle
                // Enabling 8D first resets any speed other than 1.0 to 1.0, while disabling leaves
                // the speed alone; a null player service skips the toggle.
                if (z && activity.playbackSpeedControl.speed != 1.0f) {
                    activity.playbackSpeedControl.setSpeed(1.0f)
                    activity.showSnackbar("Speed reset to 1.0x for 8D Audio")
                }
                activity.playerService?.setEightDEnabled(z)
            }
            else -> { // Seek
                if (z) activity.seekForward() else activity.seekBackward()
            }
        }
    }

    override fun invoke(p: Any?) {
        when (mode) {
            1 -> {
                val longValue = (p as Number).toLong()
                val action = SeekByOffsetLambda(longValue)
                activity.invokePlayer(action)
            }
            0 -> {
                val p = p as Boolean
                handleToggle(p)
            }
            else -> {
                val p = p as Boolean
                handleToggle(p)
            }
        }
    }
}
