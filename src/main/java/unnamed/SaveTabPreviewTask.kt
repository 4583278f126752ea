/*
 * Writes a tab's preview image to cache/tab_previews/preview_<tabId>.jpg, the file the tab
 * switcher shows, and recycles the bitmap, which WebFragment.saveTabPreview hands over. Failures
 * are logged.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log
import com.app.chromux.WebFragment
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope

class SaveTabPreviewTask(
    private val fragment: WebFragment,
    private val tabId: String,
    private val bitmap: Bitmap
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val ctx = fragment.context ?: return
            val dir = File(ctx.cacheDir, "tab_previews")
            if (!dir.exists()) dir.mkdirs()
            FileOutputStream(File(dir, "preview_$tabId.jpg")).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            }
        } catch (e: Exception) {
            Log.e("WebFragment", "Error saving tab preview", e)
        } finally {
            bitmap.recycle()
        }
    }
}
