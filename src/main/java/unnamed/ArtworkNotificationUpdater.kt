/*
 * Posts the player notification and adds artwork only for music outside web mode. update reads the
 * current media item's URI and reuses the service's cached bitmap when the URI string matches.
 * Otherwise it loads the artwork and caches it. It then posts the notification that the service
 * builds, under a fixed ID.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.app.chromux.VideoPlayerService

class ArtworkNotificationUpdater(
    private val service: VideoPlayerService,
    private val playing: Boolean
) {

    suspend fun update() {
        val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var resolvedArt: Bitmap? = null

        if (!service.isWebMode && service.currentMediaType == "music") {
            val uri = service.player?.getCurrentMediaItem()?.localConfiguration?.uri
            if (uri != null) {
                val artUri = uri.toString()
                // Reuse the cached bitmap while the artwork URI is unchanged
                if (artUri == service.cachedArtworkUri && service.cachedArtworkBitmap != null) {
                    resolvedArt = service.cachedArtworkBitmap
                } else {
                    // A null load is cached too, but the next call reloads because the cache check
                    // needs a non-null bitmap.
                    resolvedArt = service.loadArtwork(uri)
                    service.cachedArtworkUri = artUri
                    service.cachedArtworkBitmap = resolvedArt
                }
            }
        }

        // Errors from building or posting the notification are logged, not thrown.
        try {
            notificationManager.notify(
                2001, service.createNotification(playing, resolvedArt)
            )
        } catch (e: Exception) {
            Log.e("VideoPlayerService", "Error updating notification", e)
        }
    }
}
