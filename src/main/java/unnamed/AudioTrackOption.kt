/*
 * One audio track offered in the player's audio-track dialog: its display label, its language
 * code, and where it sits (the media track group and the track's index inside it), so
 * AudioLanguageMenu.applyAudioTrack can select exactly that track.
 */
package unnamed

import androidx.media3.common.TrackGroup

data class AudioTrackOption(
    val label: String,
    val language: String,
    val trackGroup: TrackGroup,
    val trackIndex: Int
)
