/*
 * Builds the current tab's item list and the stored media history, then passes both lists to
 * MediaListUpdater on the main thread. An unknown tab gives no base items. A history failure is
 * logged and replaced by an empty list, so the update still runs.
 */
package unnamed

import android.util.Log
import com.app.chromux.MediaFragment
import com.app.chromux.MediaListUpdater
import com.app.chromux.media.data.MediaHistoryDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HistoryLoader(private val fragment: MediaFragment) {
    suspend fun load() {
        val baseItems = when (fragment.currentTab) {
            "music" -> fragment.loadRealMusic()
            "videos" -> fragment.loadRealVideos()
            "photos" -> fragment.loadRealPhotos()
            else -> emptyList()
        }

        val historyItems = try {
            val database = MediaHistoryDatabase.getDatabase(fragment.requireContext())
            val dao = database.mediaHistoryDao()
            // The 20 newest history rows. The id comes from the URL's hash, so the same URL always
            // gets the same id; subtitle is the capitalised type, so "video" becomes "Video".
            dao.getRecentMedia(20).map { entry ->
                MediaItem(
                        id = "history_${entry.url.hashCode()}",
                        title = entry.title,
                        subtitle = entry.mediaType.replaceFirstChar { it.uppercase() },
                        type = entry.mediaType,
                        uri = entry.url,
                        thumbUri = entry.thumbnailUrl,
                        duration = entry.duration,
                        size = "",
                        isSample = false
                )
            }
        } catch (e: Exception) {
            Log.e("MediaFragment", "Error loading history", e)
            emptyList()
        }

        withContext(Dispatchers.Main) { MediaListUpdater(fragment, baseItems, historyItems).update() }
    }
}
