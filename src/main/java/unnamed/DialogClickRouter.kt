/*
 * Routes a dialog click to a handler chosen by kind, casting the stored target to the matching
 * type, so a mismatched target throws ClassCastException when the click happens. Most kinds pass
 * the dialog and the which value on to static handlers. Kind 5 and the fallback do their work
 * inline and dismiss the dialog themselves.
 */
package unnamed

import android.content.DialogInterface
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.MainActivity

class DialogClickRouter(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> AdvancedVideoPlayerActivity.onDialogItemClick(target as AdvancedVideoPlayerActivity, dialog, which)
            1 -> AdvancedVideoPlayerActivity.onPlayerDialogItemClick(target as ExoPlayer, dialog, which)
            3 -> (target as MainActivity).showForgotDialog()
            5 -> {
                val speedController = target as PlaybackSpeedController
                // which must be a valid index into speeds, as a list-item click gives, or the
                // lookup throws. For example, choosing item 2 applies speeds[2] converted to
                // Float.
                speedController.setSpeed(speedController.speeds[which].toFloat())
                dialog.dismiss()
            }
            else -> {
                val requester = target as PermissionRequester
                // Any kind other than 0, 1, 3 and 5 ends up here (PermissionRequester's "Not Now"
                // uses 8): the dialog is dismissed first, then a long toast is shown on the
                // requester's activity.
                dialog.dismiss()
                Toast.makeText(
                    requester.activity,
                    "Some features may not work without permissions",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
