/*
 * Loads stored bookmarks, sorted newest first by BookmarkComparator, and passes them to
 * ShowBookmarksBlock on the main thread. Any exception is logged, and the fragment gets
 * ShowBookmarkErrorBlock instead.
 */
package unnamed

import android.util.Log
import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadBookmarksCoroutine(private val bookmarksFragment: BookmarksFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A detached fragment has no context, so returning here keeps requireContext below from
            // throwing.
            if (bookmarksFragment.context == null) return

            val bookmarks = BookmarkManager.getInstance().getBookmarks(bookmarksFragment.requireContext())
                .sortedWith(BookmarkComparator())

            // Both display blocks run on Main because they touch the fragment's UI.
            withContext(Dispatchers.Main, ShowBookmarksBlock(bookmarksFragment, bookmarks))
        }
        catch (e: Exception) {
            Log.e("BookmarksFragment", "Error loading bookmarks", e)
            withContext(Dispatchers.Main, ShowBookmarkErrorBlock(bookmarksFragment))
        }
    }
}
