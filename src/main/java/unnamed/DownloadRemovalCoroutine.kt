/*
 * Builds the coroutine body that deletes a download: the repository record goes first, then the
 * system download if the id parses as a Long; any exception is only logged.
 */
package unnamed

import android.util.Log
import com.app.chromux.DownloadsFragment
import kotlinx.coroutines.CoroutineScope

fun DownloadsFragment.removeDownloadFromRepository(item: DownloadItem): suspend CoroutineScope.() -> Unit = {
    try {
        DownloadRepository.removeRecord(requireContext(), item.itemId)
        // A non-numeric id such as "abc" skips the DownloadManager step.
        val downloadId = item.itemId.toLongOrNull()
        if (downloadId != null) {
            downloadManager?.remove(downloadId)
        }
    } catch (e: Exception) {
        Log.e("DownloadsFragment", "Error removing from repository", e)
    }
}
