/*
 * Reads the search overlay's recent searches: a JSON array of strings, newest first, stored under
 * "recent_searches" in the "search_history_prefs" file. SearchOverlayFragment writes the list (at
 * most 15 entries) and reads it back here; a missing or unreadable value gives an empty list.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.app.chromux.utils.RecentSearchesType
import com.google.gson.Gson

object SearchHistory {

    fun getSavedSearches(context: Context): List<String> {
        val prefs = context.getSharedPreferences("search_history_prefs", Context.MODE_PRIVATE)
        val json = prefs.getString("recent_searches", null) ?: return emptyList()
        return try {
            Gson().fromJson<List<String>>(json, RecentSearchesType().type) ?: emptyList()
        } catch (e: Exception) {
            Log.e("SearchHistory", "Error reading recent searches", e)
            emptyList()
        }
    }
}
