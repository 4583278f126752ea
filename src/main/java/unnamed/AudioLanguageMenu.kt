/*
 * The player's audio-track manager: holds an activity, an optional player and a fixed map from
 * language codes to display names, applies a chosen audio track and shows short snackbar messages.
 * The track dialog itself is built in PlayerActionLambda (mode 0).
 */
package unnamed

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.material.snackbar.Snackbar

class AudioLanguageMenu(@JvmField val activity: Activity) {
    @JvmField
    var player: ExoPlayer? = null

    /**
     * Two-letter codes map to display names; looking up a code that is not listed returns null.
     */
    @JvmField
    val languages = mapOf(
        "en" to "English",
        "hi" to "Hindi",
        "es" to "Spanish",
        "fr" to "French",
        "de" to "German",
        "it" to "Italian",
        "ja" to "Japanese",
        "ko" to "Korean",
        "zh" to "Chinese",
        "ru" to "Russian",
        "ta" to "Tamil",
        "te" to "Telugu",
        "ml" to "Malayalam",
        "kn" to "Kannada"
    )

    /**
     * Selects the chosen track through a track-selection override on its group and reports it. Does
     * nothing without a player.
     */
    fun applyAudioTrack(option: AudioTrackOption) {
        val p = player ?: return
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(option.trackGroup, option.trackIndex))
            .build()
        showFeedback("Audio: ${option.label}")
    }

    /**
     * The snackbar is anchored to the activity's content view, and any exception raised while
     * showing it is logged rather than thrown.
     */
    fun showFeedback(message: String) {
        try {
            Snackbar.make(activity.findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("AudioTrackManager", "Error showing feedback", e)
        }
    }
}
