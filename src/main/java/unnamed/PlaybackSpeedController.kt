/*
 * Playback speed of AdvancedVideoPlayerActivity: the current speed (starting from the default the
 * activity passes in, ChromuxSettings/vp_speed), the speeds offered, and the speed dialog. A pick
 * in the dialog goes through DialogClickRouter (kind 5) to setSpeed, which applies the speed to
 * the service's player and updates the speed label of the controls.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import com.app.chromux.AdvancedVideoPlayerActivity

class PlaybackSpeedController(private val activity: AdvancedVideoPlayerActivity, initialSpeed: Float) {

    val speeds = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

    var speed = initialSpeed
        private set

    fun setSpeed(value: Float) {
        speed = value
        activity.playerService?.player?.setPlaybackSpeed(value)
        activity.customControls.updateSpeedLabel(value)
    }

    fun showSpeedDialog() {
        AlertDialog.Builder(activity)
            .setTitle("Playback Speed")
            .setSingleChoiceItems(speeds.map { "${it}x" }.toTypedArray(), speeds.indexOf(speed), DialogClickRouter(this, 5))
            .setNegativeButton("Cancel", null)
            .show()
    }
}
