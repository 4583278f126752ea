/*
 * Keeps VideoPlayerService in step with its media3 player. It rebinds the equalizer when the audio
 * session changes and refreshes the notification on play, end and metadata changes. On each item
 * transition it saves the current item to preferences. On a playback error it shows a toast and
 * closes the service.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.app.chromux.VideoPlayerService

class VideoPlayerListener(
    private val service: VideoPlayerService
) : Player.Listener {

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        // Session id 0 is ignored, and any existing equalizer stays in place.
        if (audioSessionId != 0) {
            if (service.equalizerHelper == null) {
                service.equalizerHelper = EqualizerHelper(service, audioSessionId)
            } else {
                // Release the old equalizer before binding a new one to the new session
                service.equalizerHelper?.release()
                service.equalizerHelper = EqualizerHelper(service, audioSessionId)
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Playback started from the player screen takes the locks that a pause released.
        if (isPlaying) service.acquireWakeLock()
        service.updateNotification(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            // When the last playlist item ends, the notification switches to its paused state; if
            // a next item is left, nothing changes here.
            val playerEnded = service.player
            // Only when there's no next item in the playlist
            if (playerEnded != null && !playerEnded.hasNextMediaItem()) {
                service.updateNotification(false)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("VideoPlayerService", "ExoPlayer Error: ${error.message}")
        // The toast is guarded, so a failure to show it still lets handleCloseAction run.
        try {
            Toast.makeText(
                service.applicationContext,
                "Can't play media (file may be deleted/moved)",
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            // ignore
        }
        service.handleCloseAction()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Get current URI and title and persist them as the last played item
        val uri = mediaItem?.localConfiguration?.uri?.toString()
        val title = mediaItem?.mediaMetadata?.title?.toString() ?: "Media"
        val type = mediaItem?.mediaMetadata?.extras?.getString("media_type") ?: "video"

        if (!uri.isNullOrEmpty()) {
            // The index falls back to 0 when the player is null.
            val index = service.player?.currentMediaItemIndex ?: 0
            val prefs = service.getSharedPreferences("media_session", Context.MODE_PRIVATE)
            prefs.edit().apply {
                putString("last_uri", uri)
                putString("last_title", title)
                putString("last_type", type)
                putInt("last_index", index)
                apply()
            }
        }

        // Update state
        mediaItem?.mediaMetadata?.title?.toString()?.let { service.currentTitle = it }
        mediaItem?.mediaMetadata?.extras?.getString("media_type")?.let { service.currentMediaType = it }
        val playing = service.player?.isPlaying == true
        service.updateNotification(playing)
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        val title = mediaMetadata.title?.toString()
        if (title != null) {
            service.currentTitle = title
            val playing = service.player?.isPlaying == true
            service.updateNotification(playing)
        }
    }
}
