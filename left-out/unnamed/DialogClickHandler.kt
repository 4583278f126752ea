/*
 * Sends one dialog button click to one of four actions chosen by kind. The three untyped arguments
 * are cast to the types that action needs, so a kind that does not match its arguments fails with
 * a ClassCastException at click time.
 */
package unnamed

import android.content.DialogInterface
import android.webkit.PermissionRequest
import android.widget.EditText
import com.app.chromux.AllSitesFragment
import com.app.chromux.WebFragment
import com.google.android.material.textfield.TextInputLayout

class DialogClickHandler(
    private val primary: Any,
    private val secondary: Any,
    private val tertiary: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> AllSitesFragment.onAddSiteConfirmed(
                primary as EditText,
                secondary as EditText,
                tertiary as AllSitesFragment,
                dialog,
                which
            )
            1 -> com.app.chromux.BookmarksFragment.onAddDialogConfirm(
                primary as TextInputLayout,
                secondary as TextInputLayout,
                tertiary as com.app.chromux.BookmarksFragment,
                dialog,
                which
            )
            // Kind 2 asks the system for the listed permissions with request code 1002 and denies
            // the pending web permission request at once, so the page must ask again once they are
            // granted.
            2 -> {
                val frag = primary as WebFragment
                @Suppress("UNCHECKED_CAST")
                val permissions = secondary as List<String>
                val request = tertiary as PermissionRequest
                frag.requestPermissions(permissions.toTypedArray(), 1002)
                request.deny()
                frag.showSnackbar("Please try again after granting permission")
            }
            else -> {
                val client = primary as FragmentWebViewClient
                val url = secondary as String
                val frag = tertiary as WebFragment
                client.bypassUrl = url
                frag.webView?.loadUrl(url)
            }
        }
    }
}
