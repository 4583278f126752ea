/*
 * Two no-argument callbacks for moving between media items: next moves forward and resumes
 * playback, previous moves back or, on the first item, restarts it, each reporting the outcome in
 * a snackbar.
 */
package unnamed

import androidx.media3.common.Player
import com.app.chromux.AdvancedVideoPlayerActivity

class PlayerNavAction(
    private val player: Player,
    private val activity: AdvancedVideoPlayerActivity
) : () -> Unit {
    override fun invoke() {
        if (player.hasNextMediaItem()) {
            player.seekToNextMediaItem()
            player.play()
            activity.showSnackbar("Next Track")
        } else {
            activity.showSnackbar("End of Playlist")
        }
    }
}

class PlayerPrevAction(
    private val player: Player,
    private val activity: AdvancedVideoPlayerActivity
) : () -> Unit {
    override fun invoke() {
        if (player.hasPreviousMediaItem()) {
            player.seekToPreviousMediaItem()
            player.play()
            activity.showSnackbar("Previous Track")
        } else {
            // With no earlier item, seeking to position zero restarts the current one.
            player.seekTo(0L)
            activity.showSnackbar("Restarting Track")
        }
    }
}
