/*
 * Deletes one media item's history entry by its path, then switches to the main thread to refresh
 * the fragment, or to show an error if any step fails. The database calls run on the caller's
 * coroutine context, and only the UI calls move to Dispatchers.Main.
 */
package unnamed

import android.util.Log
import com.app.chromux.MediaFragment
import com.app.chromux.media.data.MediaHistoryDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveHistoryItemTask(
    private val mediaItem: MediaItem,
    private val fragment: MediaFragment
) {
    
    suspend fun removeItem() {
        try {
            // requireContext throws if the fragment is not attached, and the catch below then
            // reports it as a removal error.
            val database = MediaHistoryDatabase.getDatabase(fragment.requireContext())
            val mediaHistoryDao = database.mediaHistoryDao()
            
            // Delete the item from the history database by its URI (the row's url)
            mediaHistoryDao.deleteMedia(mediaItem.uri)
            
            // Update UI on main thread
            withContext(Dispatchers.Main) {
                refreshAfterRemoval(fragment)
            }
            
        } catch (e: Exception) {
            Log.e("MediaFragment", "Error removing from history", e)
            
            // Show error on main thread
            withContext(Dispatchers.Main) {
                showRemoveError(fragment)
            }
        }
    }
}

/**
 * Reloads the current tab, which reads media history again, so the removed item leaves the recent
 * strip.
 */
private fun refreshAfterRemoval(fragment: MediaFragment) {
    fragment.showSnackbar("Removed from history")
    fragment.loadMedia()
}

private fun showRemoveError(fragment: MediaFragment) {
    fragment.showSnackbar("Failed to remove from history")
}
