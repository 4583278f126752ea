/*
 * The positive button of PermissionRequester's rationale dialog: it closes the dialog and asks the
 * system for the listed permissions, and the result comes back to the activity under request code
 * 1001. target must be the PermissionRequester and payload the list of permission names, or the
 * cast throws ClassCastException at click time.
 */
package unnamed

import android.content.DialogInterface
import androidx.core.app.ActivityCompat

class RequestPermissionsClickListener(
    private val action: Int,
    private val target: Any,
    private val payload: Any
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val requester = target as PermissionRequester
        @Suppress("UNCHECKED_CAST")
        val neededPermissions = payload as List<String>
        dialog.dismiss()
        ActivityCompat.requestPermissions(
            requester.activity,
            neededPermissions.toTypedArray(),
            1001
        )
    }
}
