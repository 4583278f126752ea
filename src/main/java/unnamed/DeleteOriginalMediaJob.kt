/*
 * Records the result of copying a media item into the vault and, if the copy worked, removes the
 * original from the device. It picks how to delete from the API level and from whether the app has
 * all-files access. Some routes delete at once and refresh the fragment's list. Others hand a
 * system confirmation to fragment.deleteResultLauncher, and the fragment handles what follows.
 */
package unnamed

import android.net.Uri
import com.app.chromux.MediaFragment
import kotlin.collections.listOf

class DeleteOriginalMediaJob(
    private val copied: Boolean,
    private val fragment: MediaFragment,
    private val path: String,
    private val uri: Uri
) {
    /**
     * Every outcome is reported through fragment.showSnackbar. loadMedia is called only after a
     * delete that ran here removed something; the confirmation routes return without refreshing.
     */
    fun run() {
        if (copied) {
            fragment.showSnackbar("Copied to Vault")
            // Try to delete original
            try {
                // On R and later with all-files access, the raw file at path is deleted first. If
                // the file is missing or File.delete fails, the ContentResolver delete of uri is
                // the fallback, and it shows no message whether or not rows were removed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && android.os.Environment.isExternalStorageManager()) {
                     val file = java.io.File(path)
                     if (file.exists() && file.delete()) {
                          fragment.showSnackbar("Ex-communicated from Gallery (Hidden)")
                          fragment.loadMedia()
                     } else {
                          val rows = fragment.requireContext().contentResolver.delete(uri, null, null)
                          if (rows > 0) fragment.loadMedia()
                     }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                         // createDeleteRequest deletes nothing by itself. It builds a
                         // PendingIntent that asks the user to confirm removing uri, and its
                         // intentSender is launched for the fragment to receive the result.
                         val pendingIntent = android.provider.MediaStore.createDeleteRequest(fragment.requireContext().contentResolver, listOf(uri))
                         val request = androidx.activity.result.IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                         fragment.deleteResultLauncher.launch(request)
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                         // On Q, deleting media owned by another app throws
                         // RecoverableSecurityException. Its userAction carries an intent that
                         // asks the user for consent, so launching it lets the delete go ahead
                         // after approval.
                         try {
                             val rows = fragment.requireContext().contentResolver.delete(uri, null, null)
                             if (rows > 0) {
                                 fragment.showSnackbar("Original file deleted")
                                 fragment.loadMedia()
                             }
                         } catch (securityException: SecurityException) {
                             val recoverableSecurityException = securityException as? android.app.RecoverableSecurityException
                             if (recoverableSecurityException != null) {
                                 val intentSender = recoverableSecurityException.userAction.actionIntent.intentSender
                                 fragment.deleteResultLauncher.launch(
                                     androidx.activity.result.IntentSenderRequest.Builder(intentSender)
                                         .build()
                                 )
                             } else {
                                 fragment.showSnackbar("Permission denied to delete original")
                             }
                         }
                    } else {
                         // Below Q the plain delete is tried once, and zero affected rows is
                         // reported as a failure.
                         val rows = fragment.requireContext().contentResolver.delete(uri, null, null)
                         if (rows > 0) {
                             fragment.showSnackbar("Original file deleted")
                             fragment.loadMedia()
                         } else {
                             fragment.showSnackbar("Could not delete original")
                         }
                    }
                }
            } catch (e: Exception) {
                // This catches anything thrown above, including requireContext when the fragment
                // is no longer attached.
                android.util.Log.e("MediaFragment", "Error deleting file: ${e.message}")
                fragment.showSnackbar("Delete failed: ${e.message}")
            }
        } else {
            // copied false means the copy into the vault did not succeed, so the original is left
            // untouched.
            fragment.showSnackbar("Failed to hide file")
        }
    }
}
