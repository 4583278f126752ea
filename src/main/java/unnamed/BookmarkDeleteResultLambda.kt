/*
 * Reports the outcome of a bookmark deletion to the user.
 */
package unnamed

import android.widget.Toast
import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.CoroutineScope

class BookmarkDeleteResultLambda(
    private val count: Int,
    private val fragment: BookmarksFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = with(fragment) {
            // Zero counts as failure; only a positive count reloads the list and clears the
            // selection.
            if (count > 0) {
                loadBookmarks()
                clearSelection()
                Toast.makeText(requireContext(), "$count bookmarks deleted", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Failed to delete bookmarks", Toast.LENGTH_SHORT).show()
            }
        
    }
}
