/*
 * Adds a bookmark for the fragment's page and then shows the result on the main thread; on any
 * exception it logs the error and runs a failure notifier on the main thread instead.
 */
package unnamed

import android.util.Log
import com.app.chromux.WebFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BookmarkSaveCoroutine {
    suspend fun save(fragment: WebFragment, url: String, title: String) {
        // A detached fragment has no context, so nothing is saved.
        if (fragment.context == null) return
        try {
            val bookmarkManager = BookmarkManager.getInstance()
            val snackbar = bookmarkManager.addBookmark(fragment.requireContext(), url, title)
            withContext(Dispatchers.Main, BookmarkSnackbarCoroutine(snackbar, fragment, null))
        } catch (e: Exception) {
            Log.e("WebFragment", "Bookmark error", e)
            withContext(Dispatchers.Main, BookmarkFailureNotifier(fragment, null))
        }
    }
}
