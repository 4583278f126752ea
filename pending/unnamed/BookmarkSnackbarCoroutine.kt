/*
 * Shows a snackbar saying whether a bookmark was newly added or already existed.
 */
package unnamed

import com.app.chromux.WebFragment

class BookmarkSnackbarCoroutine(val added: Boolean, val fragment: WebFragment) {
    fun show() {
        if (added) fragment.showSnackbar("Bookmark added") else fragment.showSnackbar("Already bookmarked")
    }
}
