/*
 * Controls text-track visibility for an ExoPlayer inside an activity and reports each change with
 * a short Snackbar on the content view. The player is assigned from outside, and entry points do
 * nothing while it is null. Enabling and disabling rebuild the player's track selection parameters
 * with the text track type turned on or off. The language selector lists the current text tracks
 * in a dialog headed by an Off entry. Every method catches and logs its own exceptions.
 */
package unnamed

import android.app.Activity
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.material.snackbar.Snackbar
import java.util.Locale

class SubtitleManager(val activity: Activity) {

    var player: ExoPlayer? = null
    /**
     * Set true by a successful enable or a language pick and false by disable; it is never read
     * back from the player.
     */
    var subtitlesEnabled = false

    val supportedLanguages = listOf(
        "en" to "English",
        "hi" to "Hindi",
        "es" to "Spanish",
        "fr" to "French",
        "de" to "German",
        "ja" to "Japanese",
        "ko" to "Korean",
        "zh" to "Chinese"
    )

    fun enableSubtitles() {
        try {
            // Enabling also needs at least one non-empty text group among the current tracks.
            // Otherwise no parameters change and no feedback appears.
            val currentPlayer = player ?: return
            val tracks = currentPlayer.currentTracks
            var hasSubtitle = false

            for (group in tracks.groups) {
                if (group.type == C.TRACK_TYPE_TEXT && group.length > 0) {
                    hasSubtitle = true
                    break
                }
            }

            if (hasSubtitle) {
                player?.let {
                    // If the parameters cannot be built, the return leaves the whole method, so
                    // subtitlesEnabled and the feedback stay unchanged.
                    val params = it.trackSelectionParameters?.buildUpon()
                        ?.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        ?.build() ?: return
                    it.trackSelectionParameters = params
                }
                subtitlesEnabled = true
                showFeedback("Subtitle enabled")
            }
        } catch (e: Exception) {
            Log.e("SubtitleManager", "Error enabling subtitle", e)
        }
    }

    fun disableSubtitles() {
        try {
            // No track check is made here. With a null player the let block is skipped, yet the
            // flag is still cleared and the feedback still shown.
            player?.let {
                val params = it.trackSelectionParameters?.buildUpon()
                    ?.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    ?.build() ?: return
                it.trackSelectionParameters = params
            }
            subtitlesEnabled = false
            showFeedback("Subtitle disabled")
        } catch (e: Exception) {
            Log.e("SubtitleManager", "Error disabling subtitle", e)
        }
    }

    fun showFeedback(message: String) {
        // Failures are logged rather than thrown, so callers are not interrupted, including the
        // catch block in showLanguageSelector.
        try {
            Snackbar.make(
                activity.findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            Log.e("SubtitleManager", "Error showing subtitle feedback", e)
        }
    }

    fun showLanguageSelector() {
        try {
            val currentPlayer = player ?: return
            val tracks = currentPlayer.currentTracks
            val availableSubtitles = mutableListOf<Pair<String, String>>()

            // Off always sits at index 0, so a dialog position maps straight onto this list.
            availableSubtitles.add("off" to "Off")

            for (group in tracks.groups) {
                if (group.type == C.TRACK_TYPE_TEXT) {
                    for (i in 0 until group.length) {
                        val format = group.getTrackFormat(i)
                        // A track with no language becomes "und", and an unlabelled track takes
                        // that locale's display name. An identical language and label pair is
                        // added once, so two English tracks both labelled "English" show as one
                        // row.
                        val language = format.language ?: "und"
                        val label = format.label ?: Locale(language).displayLanguage
                        if (availableSubtitles.none { it.first == language && it.second == label }) {
                            availableSubtitles.add(language to label)
                        }
                    }
                }
            }

            // A size of 1 means only Off was added, so no text track exists.
            if (availableSubtitles.size <= 1) {
                showFeedback("No subtitles available")
                return
            }

            val languageNames = availableSubtitles.map { it.second }.toTypedArray()

            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Select Subtitle")
            // which is the tapped row and is the same index in availableSubtitles, because the
            // names were mapped in order. Picking Off goes through disableSubtitles.
            builder.setItems(languageNames) { _, which ->
                val (code, _) = availableSubtitles[which]
                if (code == "off") {
                    disableSubtitles()
                } else {
                    // Turns text tracks on and prefers the picked language.
                    player?.let {
                        it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                            .setPreferredTextLanguage(code)
                            .build()
                    }
                    subtitlesEnabled = true
                    showFeedback("Subtitle: ${availableSubtitles[which].second}")
                }
            }
            builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            builder.create().show()

        } catch (e: Exception) {
            Log.e("SubtitleManager", "Error showing language selector", e)
            showFeedback("Error loading subtitles")
        }
    }
}
