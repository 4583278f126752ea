/*
 * Builds the permission rationale text and broadcasts widget play state.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import com.app.chromux.widget.MusicWidgetProvider

class PermissionsHelper {
    companion object {
        @JvmStatic
        fun buildPermissionRationale(permissions: List<String>): String {
            // Lines appear in the fixed order of the checks below, not in list order, and repeated
            // entries add nothing. For example, [POST_NOTIFICATIONS, READ_EXTERNAL_STORAGE] yields
            // the storage line, a blank line, then the notification line. An empty list gives only
            // the header followed by the closing sentence.
            return buildString {
                append("Chromux needs these permissions to work properly:\n\n")

                // Group permissions by feature
                val rationales = mutableListOf<String>()

                // Either storage permission, or both, adds the storage line exactly once.
                if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    rationales.add("📁 Storage: To download files and save images from websites")
                }

                if (permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                    rationales.add("🔔 Notifications: To show download progress and media playback controls")
                }

                if (permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                    rationales.add("🖼️ Photos: To access your photos in Media Player and Secure Vault")
                }

                if (permissions.contains(Manifest.permission.READ_MEDIA_VIDEO)) {
                    rationales.add("🎬 Videos: To play your videos in the built-in media player")
                }

                if (permissions.contains(Manifest.permission.READ_MEDIA_AUDIO)) {
                    rationales.add("🎵 Audio: To play music and audio files")
                }

                if (permissions.contains(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)) {
                    rationales.add("⬇️ Background Downloads: To continue downloads when app is minimized")
                }

                if (permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                    rationales.add("🎧 Bluetooth: To detect and optimize audio for your wireless headphones")
                }

                append(rationales.joinToString("\n\n"))
                append("\n\nWe respect your privacy - permissions are only used for these features.")
            }
        }

        @JvmStatic
        fun sendWidgetUpdate(context: Context, title: String, isPlaying: Boolean) {
            // The intent names the widget provider class, so only that component receives the
            // broadcast; the receiver gets the action plus the title and isPlaying extras.
            val intent = Intent(context, MusicWidgetProvider::class.java).apply {
                action = "com.app.chromux.widget.UPDATE_STATE"
                putExtra("title", title)
                putExtra("isPlaying", isPlaying)
            }
            context.sendBroadcast(intent)
        }
    }
}
