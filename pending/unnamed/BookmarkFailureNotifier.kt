/*
 * Callback that reports a failed bookmark add through the fragment's snackbar.
 */
package unnamed

import com.app.chromux.WebFragment

/**
 * Shows a snackbar telling that adding a bookmark failed.
 */
class BookmarkFailureNotifier(val receiver: WebFragment) : Function0<Unit> {
    override fun invoke() {
        receiver.showSnackbar("Failed to add bookmark")
    }
}
