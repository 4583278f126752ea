/*
 * Loads the artwork of a music item for the player notification: the picture embedded in the
 * media file, read with MediaMetadataRetriever and decoded to a Bitmap. Gives null when the file
 * has no picture or cannot be read. VideoPlayerService.loadArtwork runs it on the IO dispatcher.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log

class FetchBitmapCoroutine(private val context: Context, private val uri: Uri) {
    operator fun invoke(): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        } catch (e: Exception) {
            Log.e("VideoPlayerService", "Error loading artwork", e)
            null
        } finally {
            try {
                retriever.release()
            } catch (_: Exception) {
            }
        }
    }
}
