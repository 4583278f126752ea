/*
 * Removes a bookmark through BookmarkManager, then passes the result to loadBookmarksIfNeeded
 * (BookmarksLoadCoroutine.kt) on the main thread; any exception is logged and that step is
 * skipped.
 */
package unnamed

import android.util.Log
import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteBookmarkAction(
    private val fragment: BookmarksFragment,
    private val bookmark: BookmarkItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val ctx = fragment.requireContext()
            val success = BookmarkManager.getInstance().removeBookmark(ctx, bookmark.bookmarkId)

            // Continue on the main thread
            withContext(Dispatchers.Main) {
                loadBookmarksIfNeeded(success, fragment, bookmark)
            }
        } catch (exception: Exception) {
            Log.e("BookmarksFragment", "Error deleting bookmark", exception)
        }
    }
}
