/*
 * Adds a bookmark for the fragment's page and then shows the result on the main thread; on any
 * exception it logs the error and runs a failure notifier on the main thread instead.
 */
package unnamed

import android.util.Log
import com.app.chromux.WebFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BookmarkSaveCoroutine(
    private val fragment: WebFragment,
    private val title: String,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A detached fragment has no context, so nothing is saved.
        if (fragment.context == null) return
        try {
            val bookmarkManager = BookmarkManager.getInstance()
            val snackbar = bookmarkManager.addBookmark(fragment.requireContext(), title, url)
            withContext(Dispatchers.Main, BookmarkSnackbarCoroutine(snackbar, fragment))
        } catch (e: Exception) {
            Log.e("WebFragment", "Bookmark error", e)
            withContext(Dispatchers.Main, BookmarkFailureNotifier(fragment))
        }
    }
}
