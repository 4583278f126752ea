/*
 * Moves one media item into the vault (MediaFragment's long-press "Hide to Vault" runs it on the
 * IO dispatcher). It derives a file name and resolves a path for the item's URI, then calls
 * SecureVaultManager.hideFile. DeleteOriginalMediaJob runs on the main thread with hideFile's
 * result, and any exception is only logged.
 */
package unnamed

import android.net.Uri
import android.util.Log
import com.app.chromux.MediaFragment
import com.app.chromux.utils.SecureVaultManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VaultMoveTask(private val item: MediaItem, private val fragment: MediaFragment) {
    suspend fun run() {
        try {
            val uri = Uri.parse(item.uri)
            val title = item.title
            // A title "clip.mkv" gives "mkv"; an extensionless photo gets "jpg" and any other item
            // "mp4".
            val extension = when {
                title.contains(".") -> title.substringAfterLast(".")
                item.type == "photo" -> "jpg"
                else -> "mp4"
            }
            val fileName = if (title.endsWith(".$extension")) title else "$title.$extension"
            val filePath = fragment.getPathFromUri(fragment.requireContext(), uri) ?: item.uri

            val hidden = SecureVaultManager.hideFile(fragment.requireContext(), uri, fileName, filePath)
            withContext(Dispatchers.Main) { DeleteOriginalMediaJob(hidden, fragment, filePath, uri).run() }
        } catch (e: Exception) {
            Log.e("MediaFragment", "Error processing vault move", e)
        }
    }
}
