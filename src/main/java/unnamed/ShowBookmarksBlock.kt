/*
 * Main-thread step of LoadBookmarksCoroutine: puts the loaded bookmarks into the fragment's list,
 * which is the list its adapter shows, and refreshes the rows and the empty state. Nothing is done
 * once the fragment's view is gone.
 */
package unnamed

import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.CoroutineScope

class ShowBookmarksBlock(
    private val fragment: BookmarksFragment,
    private val bookmarks: List<BookmarkItem>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.view == null) return
        fragment.bookmarksList.clear()
        fragment.bookmarksList.addAll(bookmarks)
        fragment.bookmarksAdapter.notifyDataSetChanged()
        fragment.updateEmptyState()
    }
}
