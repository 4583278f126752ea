/*
 * Connects AdvancedVideoPlayerActivity to its bound playback service. On connect it takes the
 * service from the LocalBinder, marks the activity bound, and sets up the playlist (when URLs
 * exist) before building the player. It then reapplies any non-1.0 speed while switching
 * isEightDEnabled off, refreshes the speed label and checks the resume position. Disconnecting
 * clears the service reference and the bound flag.
 */
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.app.chromux.AdvancedVideoPlayerActivity

class ActivityServiceConnection(private val activity: AdvancedVideoPlayerActivity) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        activity.playerService = (service as LocalBinder).service
        activity.isBound = true
        if (!activity.playlistUrls.isNullOrEmpty()) activity.initializeServicePlaylist()
        activity.initializePlayerFromService()
        val speedCtrl = activity.playbackSpeedControl
        if (speedCtrl.speed != 1.0f) {
            activity.playerService?.player?.setPlaybackSpeed(speedCtrl.speed)
            if (activity.playerService?.isEightDEnabled() == true) activity.playerService?.setEightDEnabled(false)
        }
        activity.customControls?.updateSpeedLabel(speedCtrl.speed)
        activity.checkResumePosition()
    }
    override fun onServiceDisconnected(name: ComponentName?) {
        activity.playerService = null
        activity.isBound = false
    }
}
