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
    private val mediaItem: MediaItem2,
    private val fragment: MediaFragment
) {
    
    suspend fun removeItem() {
        try {
            // requireContext throws if the fragment is not attached, and the catch below then
            // reports it as a removal error.
            val database = MediaHistoryDatabase.getDatabase(fragment.requireContext())
            val mediaHistoryDao = database.mediaHistoryDao()
            
            // Delete the item from the history database by its path
            mediaHistoryDao.deleteMedia(mediaItem.path)
            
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
