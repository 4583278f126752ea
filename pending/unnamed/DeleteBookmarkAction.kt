/*
 * Removes a bookmark through BookmarkManager, then passes the result to BookmarksLoadCoroutine on
 * the main thread; any exception is logged and that step is skipped.
 */
package unnamed

import android.util.Log
import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun BookmarksFragment.DeleteBookmarkAction(bookmark: Bookmark2) {
    try {
        BookmarkManager.defaultCategory.prepare()
        val ctx = requireContext()
        val success = BookmarkManager.removeBookmark(ctx, bookmark.bookmarkId)

        // Continue on the main thread
        withContext(Dispatchers.Main) {
            BookmarksLoadCoroutine(success, this@DeleteBookmarkAction, bookmark)
        }
    } catch (exception: Exception) {
        Log.e("BookmarksFragment", "Error deleting bookmark", exception)
    }
}
