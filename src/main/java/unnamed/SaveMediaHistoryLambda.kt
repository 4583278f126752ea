/*
 * Saves the media that is current when the task is made as a history row with a best-effort
 * artwork URI. It looks up the artwork, gets the database from the shared provider, and inserts
 * an entity stamped with the current time. Any exception is logged rather than thrown.
 */
package unnamed

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.media.data.MediaHistoryDatabase
import com.app.chromux.media.data.MediaHistoryEntity

class SaveMediaHistoryTask(private val activity: AdvancedVideoPlayerActivity) {
    // Taken when the task is made, on the main thread, so the row names the item playing then
    private val url = activity.videoUrl
    private val title = activity.videoTitle
    private val mediaType = activity.mediaType

    suspend operator fun invoke() {
        try {
            // If the lookup throws, for example when parseId meets a content URI whose last
            // segment is not a number, artwork falls back to an empty string and the row is still
            // saved.
            val artwork = try {
                findArtwork()
            } catch (e: Exception) {
                ""
            }

            val db = MediaHistoryDatabase.getDatabase(activity.applicationContext)
            val entry = MediaHistoryEntity(
                url = url,
                title = title,
                mediaType = mediaType,
                thumbnailUrl = artwork,
                timestamp = System.currentTimeMillis()
            )
            db.mediaHistoryDao().insertMedia(entry)
        } catch (e: Exception) {
            android.util.Log.e("AdvancedVideoPlayer", "Error saving history", e)
        }
    }

    private fun findArtwork(): String {
        val uri = Uri.parse(url)
        return if (mediaType == "video" && uri.scheme == "content") {
            val videoId = ContentUris.parseId(uri)
            "content://media/external/video/media/$videoId"
        } else if (mediaType == "music") {
            /* Prefer the player's artwork when available */
            val mediaSession = activity.playerService?.player
            // Artwork from the player's metadata returns early and skips the media store query.
            mediaSession?.mediaMetadata?.artworkUri?.let { return it.toString() }

            if (uri.scheme == "content") {
                val audioId = ContentUris.parseId(uri)
                val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)
                // Queries the original URI for its album id and appends it to the album art URI. A
                // null cursor or an empty result gives an empty string.
                val cursor = activity.contentResolver.query(uri, projection, null, null, null)
                cursor?.use {
                    if (it.moveToFirst()) {
                        val albumId = it.getLong(0)
                        val albumArtUri = Uri.parse("content://media/external/audio/albumart")
                        return ContentUris.withAppendedId(albumArtUri, albumId).toString()
                    }
                }
                ""
            } else {
                ""
            }
        } else {
            ""
        }
    }
}
