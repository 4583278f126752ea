/*
 * Binds one player-screen action or preference lookup to an AdvancedVideoPlayerActivity, chosen by
 * the mode given at construction, so one class serves many zero-argument callbacks. invoke routes
 * each mode through a when to the activity or its managers. Action branches return Unit;
 * preference branches return a SharedPreferences.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import androidx.media3.common.Format
import com.app.chromux.AdvancedVideoPlayerActivity
import java.util.Locale
import kotlin.jvm.internal.Lambda

// Modes 1 and 2 supply preferences; every other mode performs a player action.
class PlayerActionLambda(private val activity: AdvancedVideoPlayerActivity, private val mode: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any {
        @Suppress("KotlinConstantConditions")
        return when (mode) {
            // Mode 1 takes the inner 1 branch and opens "media_playback". Mode 2 falls to the
            // inner else and opens "ChromuxSettings".
            1 -> {
                when (mode) {
                    1 -> activity.getSharedPreferences("media_playback", Context.MODE_PRIVATE)
                    else -> activity.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
                }
            }
            2 -> {
                when (mode) {
                    1 -> activity.getSharedPreferences("media_playback", Context.MODE_PRIVATE)
                    else -> activity.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
                }
            }
            else -> {
                when (mode) {
                    0 -> {
                        val trackManager = activity.audioTrackManager
                        // Without a player, feedback is shown and invoke returns Unit before any
                        // tracks are read.
                        val player = trackManager.player ?: return trackManager.showFeedback("Player not ready").let { Unit }
                        try {
                            val tracks = player.getCurrentTracks()
                            val audioTracks = mutableListOf<AudioTrackOption>()
                            // Stays -1 when no supported audio track is selected, so the dialog
                            // opens with nothing checked.
                            var selectedIndex = -1
                            // Counts only supported audio tracks across all groups, so it equals
                            // each option's position in audioTracks and in the dialog list.
                            var audioIndex = 0
                            for (group in tracks.groups) {
                                if (group.type == C.TRACK_TYPE_AUDIO) {
                                    for (i in 0 until group.length) {
                                        if (group.isTrackSupported(i)) {
                                            val format = group.getTrackFormat(i)
                                            val language = format.language ?: "und"
                                            // Falls back from the format label to the languages
                                            // lookup, then the locale's display name, then a
                                            // numbered name. For example, the third kept track
                                            // with none of these becomes "Audio Track 3".
                                            val label = format.label
                                                ?: trackManager.languages.get(language)
                                                ?: Locale(language).displayLanguage.takeIf { it.isNotEmpty() }
                                                ?: "Audio Track ${audioIndex + 1}"
                                            // Integer division by 1000 turns a bitrate of 128000
                                            // into " (128kbps)".
                                            val bitrate = if (format.bitrate != Format.NO_VALUE) " (${format.bitrate / 1000}kbps)" else ""
                                            val channels = if (format.channelCount > 0) " [${format.channelCount}ch]" else ""
                                            // A track labelled English with 2 channels and a
                                            // bitrate of 128000 shows as "English [2ch]
                                            // (128kbps)".
                                            val displayName = "$label$channels$bitrate"
                                            if (group.isTrackSelected(i)) selectedIndex = audioIndex
                                            // Keeps the media track group and the index inside
                                            // that group, so the chosen option can be applied to
                                            // that exact track.
                                            audioTracks.add(AudioTrackOption(displayName, language, group.getMediaTrackGroup(), i))
                                            audioIndex++
                                        }
                                    }
                                }
                            }
                            // A dialog appears only with two or more options; zero or one give
                            // feedback instead.
                            if (audioTracks.isEmpty()) {
                                trackManager.showFeedback("No audio tracks found")
                            } else if (audioTracks.size == 1) {
                                trackManager.showFeedback("Only one audio track available: ${audioTracks[0].label}")
                            } else {
                                AlertDialog.Builder(trackManager.activity)
                                    .setTitle("Select Audio Track")
                                    .setSingleChoiceItems(
                                        audioTracks.map { it.label }.toTypedArray(),
                                        selectedIndex
                                    ) { dialog, which ->
                                        trackManager.applyAudioTrack(audioTracks[which])
                                        dialog.dismiss()
                                    }
                                    .setNegativeButton("Cancel", null)
                                    .show()
                            }
                        } catch (e: Exception) {
                            // Any failure while reading tracks or building the dialog is logged
                            // and reported to the user rather than thrown.
                            Log.e("AudioTrackManager", "Error showing audio selector", e)
                            trackManager.showFeedback("Error loading audio tracks")
                        }
                    }
                    3 -> activity.takeScreenshot()
                    4 -> {
                        // Flips the flag first, so the tint and the snackbar both reflect the new
                        // state.
                        activity.allowBackgroundPlay = !activity.allowBackgroundPlay
                        activity.customControls.bgPlayButton.setColorFilter(if (activity.allowBackgroundPlay) Color.GREEN else Color.WHITE)
                        activity.showSnackbar(if (activity.allowBackgroundPlay) "Background Play: ON" else "Background Play: OFF")
                    }
                    5 -> activity.enterPipMode()
                    6 -> activity.finish()
                    7 -> activity.toggleFullScreen()
                    8 -> activity.playbackSpeedControl.showSpeedDialog()
                    9 -> {
                        val subtitleManager = activity.subtitleManager
                        try {
                            if (subtitleManager.subtitlesEnabled) subtitleManager.disableSubtitles() else subtitleManager.showLanguageSelector()
                        } catch (e: Exception) {
                            Log.e("SubtitleManager", "Error toggling subtitle", e)
                        }
                        // The snackbar shows after either branch, including when the subtitle call
                        // threw.
                        activity.showSnackbar("Subtitle toggled")
                    }
                    10 -> activity.toggleOrientationMode()
                    11 -> activity.toggleResizeMode()
                    12 -> {
                        val view = activity.playerView
                        if (view.isControllerFullyVisible) view.hideController() else view.showController()
                    }
                    13 -> {
                        val player = activity.playerService?.player
                        // With no service or no player, neither pause nor play is called.
                        if (player?.isPlaying == true) player.pause() else player?.play()
                    }
                    else -> activity.toggleImageToolbar()
                }
                Unit
            }
        }
    }
}
