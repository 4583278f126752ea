/*
 * Adds a bookmark typed into BookmarksFragment's "Add Bookmark" dialog in the caller's coroutine
 * context, then reports the result on the main thread through the fragment's executeAddResult
 * (reload and toast on success, a failure toast otherwise).
 */
package unnamed

import com.app.chromux.BookmarksFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveBookmarkTask(
    private val fragment: BookmarksFragment,
    private val title: String,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
            val success = BookmarkManager.getInstance().addBookmark(
                fragment.requireContext(),
                title,
                url
            )
            withContext(Dispatchers.Main, fragment.executeAddResult(success))
        }
}
