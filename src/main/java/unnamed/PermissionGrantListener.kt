/*
 * Handles a dialog click by granting the listed resources to a pending WebView permission request,
 * then refreshes MainActivity's mic and camera indicators with the flags given at construction.
 */
package unnamed

import android.content.DialogInterface
import android.webkit.PermissionRequest
import com.app.chromux.MainActivity
import com.app.chromux.WebFragment

class PermissionGrantListener(
    private val request: PermissionRequest,
    private val resources: Array<String>,
    private val fragment: WebFragment,
    private val micAllowed: Boolean,
    private val cameraAllowed: Boolean,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        request.grant(resources)
        // Update the permission indicators if hosted by MainActivity
        val activityObj = fragment.activity as? MainActivity
        activityObj?.updatePermissionIndicators(cameraAllowed, micAllowed)
    }

}
