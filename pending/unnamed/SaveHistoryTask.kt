/*
 * Saves a visited page to history for a WebFragment, skipping detached fragments and logging any
 * error instead of throwing.
 */
package unnamed

import android.util.Log

import com.app.chromux.WebFragment

class SaveHistoryTask(
    val fragment: WebFragment,
    val title: String?,
    val url: String
) {

    suspend fun run() {
        // A null context means the fragment is detached; requireContext below would throw.
        if (fragment.context == null) return
        
        try {
            // A null or blank title falls back to one taken from the URL.
            val finalTitle = title?.takeIf { it.isNotBlank() } ?: fragment.extractTitleFromUrl(url)
            // Initialization must happen before addHistoryItem.
            HistoryManager.ensureInitialized()
            val context = fragment.requireContext()
            HistoryManager.addHistoryItem(context, finalTitle, url)
        } catch (e: Exception) {
            Log.e("WebFragment", "Error saving history", e)
        }
    }
}
