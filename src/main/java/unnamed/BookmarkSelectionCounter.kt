/*
 * Deletes the fragment's selected bookmarks, counts how many removals succeeded, and then passes
 * that count to the deletion result handler on the main thread.
 */
package unnamed

import com.app.chromux.BookmarksFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BookmarkSelectionCounter(private val fragment: BookmarksFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var deletedCount = 0
        // Takes a snapshot of the selection, so changes to selectedItems during removal do not
        // affect the loop.
        val selRsid = fragment.selectedItems.toList()
        val bookmarkManager = BookmarkManager.getInstance()
        for (rsid in selRsid) {
            // Only removals that return true are counted; with five selected and one failing, the
            // count is 4.
            if (bookmarkManager.removeBookmark(fragment.requireContext(), rsid)) {
                deletedCount++
            }
        }
        withContext(Dispatchers.Main, BookmarkDeleteResultLambda(deletedCount, fragment))
    }
}
