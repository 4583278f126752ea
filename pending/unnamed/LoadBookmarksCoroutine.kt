/*
 * Loads stored bookmarks, maps them to BookmarkItem2 rows sorted by BookmarkComparator(5), and
 * passes them to ShowBookmarksBlock on the main thread. Any exception is logged, and the fragment
 * gets ShowBookmarkErrorBlock instead.
 */
package unnamed

import android.util.Log
import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadBookmarks(bookmarksFragment: BookmarksFragment)
{
    try {
        // A detached fragment has no context, so returning here keeps requireContext below from
        // throwing.
        if (bookmarksFragment.context == null) return

        BookmarkManager.defaultCategory.prepare()
        val bookmarks = BookmarkManager.getBookmarks(bookmarksFragment.requireContext())
            .map { bookmark ->
                BookmarkItem2(
                    id = bookmark.id,
                    url = bookmark.url,
                    title = bookmark.title,
                    videoTitle = bookmark.videoTitle
                )
            }
            .sortedWith(BookmarkComparator(5))

        // Both display blocks run on Main because they touch the fragment's UI.
        withContext(Dispatchers.Main) {
            ShowBookmarksBlock(bookmarksFragment, bookmarks)
        }
    }
    catch (e: Exception) {
        Log.e("BookmarksFragment", "Error loading bookmarks", e)
        withContext(Dispatchers.Main) {
            ShowBookmarkErrorBlock(bookmarksFragment)
        }
    }
}
