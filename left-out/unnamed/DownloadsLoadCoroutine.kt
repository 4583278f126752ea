/*
 * Refreshes the downloads caches, then redraws on Main. Errors while removing stale completed
 * entries are ignored, and a failed download-manager query yields an empty list. The folder cache
 * is always emptied.
 */
package unnamed

import com.app.chromux.DownloadsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadsLoadCoroutine(val fragment: DownloadsFragment, val forceRefresh: Boolean) {
    suspend fun load() {
        runCatching { DownloadRepository.instance.removeMissingCompleted(fragment.requireContext()) }
        fragment.managerItemsCache = runCatching { fragment.loadFromDownloadManager() }.getOrDefault(emptyList())
        fragment.folderItemsCache = emptyList()
        withContext(Dispatchers.Main) { DownloadsRefreshTask(fragment, forceRefresh).run() }
    }
}
