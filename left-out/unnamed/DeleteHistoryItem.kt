/*
 * Removes one history row by its id from the database and reports the result with a short toast.
 * Any failure, whether in the load step or in the delete itself, ends in an error toast instead of
 * an exception reaching the caller.
 */
package unnamed

import android.util.Log
import android.widget.Toast
import com.app.chromux.HistoryFragment
import com.app.chromux.history.data.HistoryDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delete a history item
 */
private suspend fun HistoryFragment.deleteHistoryItem(item: HistoryItem) {
    try {
        HistoryManager.ensureLoaded()

        val context = requireContext()
        // A failed delete is reported on the main thread instead of aborting
        val deleted = try {
            val db = HistoryDatabase.getInstance(context)
            // Remove based on ID
            db.historyDao().deleteHistoryItem(item.id)
            true
        } catch (e: Exception) {
            false
        }

        // Toasts are shown on the main dispatcher, because the delete above may run on any
        // coroutine thread.
        withContext(Dispatchers.Main) {
            if (deleted) {
                Toast.makeText(requireContext(), "History item deleted", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Error deleting item", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        Log.e("HistoryFragment", "Error deleting history item", e)
        withContext(Dispatchers.Main) {
            Toast.makeText(requireContext(), "Error deleting item", Toast.LENGTH_SHORT).show()
        }
    }
}
