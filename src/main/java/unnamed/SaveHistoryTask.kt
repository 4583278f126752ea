/*
 * Saves a visited page to history for a WebFragment, skipping detached fragments and logging any
 * error instead of throwing.
 */
package unnamed

import android.util.Log

import com.app.chromux.WebFragment
import kotlinx.coroutines.CoroutineScope

class SaveHistoryTask(
    val fragment: WebFragment,
    val title: String?,
    val url: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null context means the fragment is detached; requireContext below would throw.
        if (fragment.context == null) return
        
        try {
            // A null or blank title falls back to one taken from the URL.
            val finalTitle = title?.takeIf { it.isNotBlank() } ?: fragment.extractTitleFromUrl(url)
            // The manager is created before addHistoryItem.
            HistoryManager.getHistoryManager()
            val context = fragment.requireContext()
            HistoryManager.addHistoryItem(context, finalTitle, url)
        } catch (e: Exception) {
            Log.e("WebFragment", "Error saving history", e)
        }
    }
}
