/*
 * One media row of the Media screen: a MediaStore item of the current tab, a sample item shown
 * without permission, or a media-history entry of the recent strip (id "history_..."). type is
 * "music", "video" or "photo"; uri is the playable content URI, thumbUri the thumbnail source.
 */
package unnamed

data class MediaItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val type: String,
    val uri: String,
    val thumbUri: String,
    val duration: String?,
    val size: String?,
    val isSample: Boolean
)
