/*
 * Reacts to media3 player events for AdvancedVideoPlayerActivity by reading and writing the
 * activity's fields directly, keeping no state of its own. Playing changes drive the play/pause
 * icons, the music progress runnable on the activity's handler and the pulse animation. Item
 * transitions copy the new item's URI, media type, title and artist into the activity and rebuild
 * the music or video UI. State changes retry one drop to IDLE, show the duration once READY and
 * advance the queue by hand when an item ends, while errors are logged, shown and followed by a
 * delayed skip.
 */
package unnamed

import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.R

/**
 * Listener for player state changes: play/pause UI sync, track transitions,
 * playback state machine, and error handling.
 */
@UnstableApi
class AdvancedPlayerListener(
    private val activity: AdvancedVideoPlayerActivity
) : Player.Listener {

    /**
     * The music branch touches only music views, but the custom controls icon is updated for every
     * media type.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (activity.mediaType == "music") {
            if (isPlaying) {
                activity.musicBtnPlayPause?.setImageResource(R.drawable.ic_pause)
                // Removing the runnable before posting it keeps a single progress loop queued,
                // even when playing turns on several times in a row.
                activity.handler.removeCallbacks(activity.updateMusicProgressAction)
                activity.handler.post(activity.updateMusicProgressAction)
                activity.startPulseAnimation()
            } else {
                activity.musicBtnPlayPause?.setImageResource(R.drawable.ic_play_arrow)
                activity.handler.removeCallbacks(activity.updateMusicProgressAction)
                activity.stopPulseAnimation()
            }
        }
        activity.customControls.updatePlayIcon(isPlaying)
    }

    /**
     * The media type is applied before the title, so loadAlbumArt and checkFavoriteStatus test the
     * new item's type rather than the previous one.
     */
    @UnstableApi
    override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
        // Each transition whose item has a URI updates videoUrl and, once the type and title below
        // are set too, adds a history entry; items without a local configuration skip both.
        item?.localConfiguration?.uri?.toString()?.let { activity.videoUrl = it }
        item?.mediaMetadata?.extras?.getString("media_type")?.let { newType ->
            activity.mediaType = newType
            if (activity.mediaType == "music") activity.setupMusicUI() else activity.setupVideoUI()
        }
        item?.mediaMetadata?.title?.let { title ->
            activity.videoTitle = title.toString()
            activity.tvMusicTitle.text = activity.videoTitle
            activity.customControls.titleOverlay?.text = activity.videoTitle
            if (activity.mediaType == "music") activity.loadAlbumArt(item)
        }
        item?.mediaMetadata?.artist?.let { activity.tvMusicArtist.text = it.toString() }
        if (activity.mediaType == "music") activity.checkFavoriteStatus()
        if (item?.localConfiguration != null) activity.addToHistory()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                // Try once to recover a loaded music queue that dropped to IDLE
                val player = activity.playerService?.player ?: return
                // idleRecoveryAttempted limits recovery to a single prepare() until the player
                // next reaches READY, so a queue that keeps failing does not loop between IDLE and
                // prepare.
                if (activity.mediaType == "music" && player.mediaItemCount > 0 &&
                    !activity.idleRecoveryAttempted) {
                    activity.idleRecoveryAttempted = true
                    player.prepare()
                }
            }
            Player.STATE_READY -> {
                val player = activity.playerService?.player ?: return
                // The duration is shown only when it is positive, since it may not be known yet
                // when READY is reached.
                if (activity.mediaType == "music" && player.duration > 0) {
                    activity.musicTotalTime?.text = activity.formatTime(player.duration)
                }
                // Resetting the flag here re-arms the single IDLE retry after each successful
                // load.
                activity.idleRecoveryAttempted = false
            }
            Player.STATE_ENDED -> {
                val player = activity.playerService?.player ?: return
                // REPEAT_MODE_ALL handles looping natively — only manually advance in REPEAT_MODE_OFF
                // With no next item, nothing is done here and the player stays ended.
                if (player.repeatMode == Player.REPEAT_MODE_OFF && player.hasNextMediaItem()) {
                    player.seekToNextMediaItem()
                    player.prepare()
                    player.play()
                }
                // REPEAT_MODE_ALL is handled natively by the player — do nothing
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("AdvancedVideoPlayer", "Player error: ${error.errorCodeName} - ${error.message}", error)
        // Known codes map to short messages; for example, both a decoder init failure and a
        // decoding failure read "Unsupported audio format", and any other code shows its
        // errorCodeName.
        val userMessage = when (error.errorCode) {
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> "File not found"
            PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> "Permission denied"
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FAILED -> "Unsupported audio format"
            PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED -> "Audio output error"
            else -> "Playback error (${error.errorCodeName})"
        }
        // Falls back to "Track" when the player, current item or title is absent.
        val trackTitle = activity.playerService?.player?.currentMediaItem?.mediaMetadata?.title ?: "Track"
        activity.showSnackbar("\u26a0\ufe0f $trackTitle: $userMessage")
        // Auto-skip to next track in queue
        activity.playerService?.player?.let { player ->
            if (player.hasNextMediaItem()) {
                // The skip runs one second later on the activity's handler, uses the player
                // captured now, and happens only if a next item existed when the error arrived.
                activity.handler.postDelayed({
                    player.seekToNextMediaItem()
                    player.prepare()
                    player.play()
                }, 1000)
            }
        }
    }
}
