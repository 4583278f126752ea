/*
 * Sends a dialog button click to one of three handlers picked by action. target and payload are
 * cast to the types that handler expects, and a mismatch throws ClassCastException.
 */
package unnamed

import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import androidx.media3.ui.TrackSelectionDialogBuilder
import androidx.media3.ui.TrackSelectionView
import com.app.chromux.books.data.RecentBookEntity
import com.app.chromux.books.ui.BooksFragment

class DialogClickListener2(
    private val action: Int,
    private val target: Any,
    private val payload: Any
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            // Action 0 passes the builder, the view, the dialog and the button index to b
            // unchanged.
            0 -> TrackSelectionDialogBuilder.b(
                target as TrackSelectionDialogBuilder,
                payload as TrackSelectionView,
                dialog,
                which
            )
            // Action 1 passes the chosen recent book and the button index to the fragment's option
            // handler.
            1 -> BooksFragment.onRecentBookOptionSelected(
                target as BooksFragment,
                payload as RecentBookEntity,
                dialog,
                which
            )
            else -> {
                // Any other action needs a PermissionRequester target and a list of permission
                // names. The dialog is closed first, and the result comes back to the activity
                // under request code 1001.
                val f = target as PermissionRequester
                val neededPermissions = payload as List<String>
                dialog.dismiss()
                ActivityCompat.requestPermissions(
                    f.activity,
                    neededPermissions.toTypedArray(),
                    1001
                )
            }
        }
    }
}
