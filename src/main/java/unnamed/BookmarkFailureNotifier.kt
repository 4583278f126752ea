/*
 * Callback that reports a failed bookmark add through the fragment's snackbar.
 */
package unnamed

import com.app.chromux.WebFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a snackbar telling that adding a bookmark failed.
 */
class BookmarkFailureNotifier(val receiver: WebFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        receiver.showSnackbar("Failed to add bookmark")
    }
}
