/*
 * Builds the coroutine body run after adding a bookmark: on success it reloads the list and
 * confirms with a toast, otherwise it shows one failure toast.
 */
package unnamed

import android.widget.Toast
import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.CoroutineScope

fun BookmarksFragment.executeAddResult(added: Boolean): suspend CoroutineScope.() -> Unit = {
    if (added) {
        loadBookmarks()
        Toast.makeText(requireContext(), "Bookmark added", Toast.LENGTH_SHORT)
            .show()
    } else {
        Toast.makeText(requireContext(), "Already bookmarked or error", 
            Toast.LENGTH_SHORT).show()
    }
}
