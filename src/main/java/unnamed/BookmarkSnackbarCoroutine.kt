/*
 * Shows a snackbar saying whether a bookmark was newly added or already existed.
 */
package unnamed

import com.app.chromux.WebFragment
import kotlinx.coroutines.CoroutineScope

class BookmarkSnackbarCoroutine(val added: Boolean, val fragment: WebFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (added) fragment.showSnackbar("Bookmark added") else fragment.showSnackbar("Already bookmarked")
    }
}
