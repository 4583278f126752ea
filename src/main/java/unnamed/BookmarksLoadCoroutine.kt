/*
 * Reloads the fragment's bookmarks only when the caller says a reload is needed.
 */
package unnamed

import com.app.chromux.BookmarksFragment

suspend fun loadBookmarksIfNeeded(shouldReload: Boolean, fragment: BookmarksFragment, folder: BookmarkItem) {
    if (shouldReload) {
        fragment.loadBookmarks()
        val bookmarkTitle = folder.bookmarkTitle
    }
}
