/*
 * Collects the runtime permissions this activity lacks for the running Android version, then
 * either explains them in a dialog or asks the system for them directly.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionRequester(val activity: Activity) {
    fun requestMissingPermissions() {
        val missing = mutableListOf<String>()
        val sdkInt = Build.VERSION.SDK_INT

        // Storage write is requested only below API 29 and storage read only on API 28 through 32;
        // from API 33 the per-media read permissions are requested instead.
        if (sdkInt < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (sdkInt in Build.VERSION_CODES.P..Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) missing.add(Manifest.permission.POST_NOTIFICATIONS)
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) missing.add("android.permission.READ_MEDIA_IMAGES")
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) missing.add("android.permission.READ_MEDIA_VIDEO")
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED) missing.add("android.permission.READ_MEDIA_AUDIO")
        }

        // Each check adds a permission only when its API range applies and the permission is not
        // yet granted, so if everything is already granted the list stays empty and nothing is
        // shown.
        if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM && ContextCompat.checkSelfPermission(activity, "android.permission.FOREGROUND_SERVICE_DATA_SYNC") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.FOREGROUND_SERVICE_DATA_SYNC")
        }

        if (sdkInt >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.BLUETOOTH_CONNECT")
        }

        if (missing.isNotEmpty()) {
            // One permission that needs a rationale is enough to show the dialog for the whole
            // list; the dialog cannot be dismissed by tapping outside, so the user must choose
            // Grant Permissions or Not Now.
            val shouldShowRationale = missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            if (shouldShowRationale) {
                val message = PermissionsHelper.buildPermissionRationale(missing)
                AlertDialog.Builder(activity)
                    .setTitle("Permissions Needed")
                    .setMessage(message)
                    .setPositiveButton("Grant Permissions", RequestPermissionsClickListener(2, this, missing))
                    .setNegativeButton("Not Now", DialogClickRouter(this, 8))
                    .setCancelable(false)
                    .show()
            } else {
                // The result comes back to the activity's permission callback tagged with request
                // code 1001, which that handler must match.
                ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 1001)
            }
        }
    }
}
