/*
 * Adds a bookmark in the caller's coroutine context, then on the main thread reports a successful
 * add through the fragment result and closes the fragment.
 */
package unnamed

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

import com.app.chromux.BookmarksFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveBookmarkTask(fragment: BookmarksFragment, url: String, title: String) {
            val success = BookmarkManager.getInstance().addBookmark(
                fragment.requireContext(),
                url,
                title
            )
            withContext(Dispatchers.Main) {
                    // A failed add sends no result, but the back stack is still popped below, so
                    // the screen closes either way.
                    if (success) {
                        fragment.setFragmentResult(
                            BrowserPageFragment.RESULT_KEY,
                            bundleOf(BrowserPageFragment.RESULT_BOOKMARK_ADDED to true)
                        )
                    }

                    fragment.parentFragmentManager.popBackStack()
            }
        }
