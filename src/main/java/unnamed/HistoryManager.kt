/*
 * Stores and reads browsing history in a Room database through the DAO, on the calling thread. The
 * first getHistory call also moves any history kept as JSON in shared preferences into the
 * database. addHistoryItem and getHistory log failures and do not throw, and both reads return an
 * empty list on error.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.app.chromux.history.data.HistoryEntity
import com.app.chromux.history.data.HistoryDatabase
import java.net.URI
import java.util.UUID
import org.json.JSONArray

class HistoryManager {
    /**
     * Runs getHistory for its side effect: the one-time move of the JSON history into the
     * database. The rows it returns are left to the caller.
     */
    fun loadHistory(context: Context): List<HistoryEntity> = getHistory(context)

    /**
     * Drops the JSON history kept in preferences that getHistory has not moved yet, so a later
     * getHistory cannot bring cleared entries back. The callers empty history_table themselves.
     */
    fun clearHistory(context: Context) {
        context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit().remove("browsing_history").apply()
    }

    companion object {
        // Singleton instance
        @Volatile
        private var instance: HistoryManager? = null

        fun getHistoryManager(): HistoryManager {
            // Double-checked creation: the unlocked read is the fast path, and the second read
            // inside the lock stops two threads that both saw null from each creating a manager.
            return instance ?: synchronized(this) {
                instance ?: run {
                    val manager = HistoryManager()
                    instance = manager
                    manager
                }
            }
        }

        /**
         * The URL is the deduplication key. A known URL only has its time updated through
         * updateHistoryItem. A new one gets a random UUID, visitCount 1, and timestamp and
         * lastVisit from two separate clock reads, which can differ by a millisecond.
         */
        fun addHistoryItem(context: Context, title: String, url: String) {
            try {
                val dao = HistoryDatabase.getInstance(context).historyDao()
                val existing = dao.getHistoryItemByUrl(url)
                
                if (existing != null) {
                    dao.updateHistoryItem(url, System.currentTimeMillis())
                } else {
                    // The domain is the URI host, or the whole URL when the host is null or
                    // parsing throws. For example, "about:blank" has no host, so it is stored as
                    // is.
                    val domain = try { URI(url).host ?: url } catch (e: Exception) { url }
                    
                    val historyItem = HistoryEntity(
                        id = UUID.randomUUID().toString(),
                        title = title,
                        url = url,
                        timestamp = System.currentTimeMillis(),
                        visitCount = 1,
                        lastVisit = System.currentTimeMillis(),
                        domain = domain
                    )
                    dao.insertHistoryItem(historyItem)
                }
            } catch (e: Exception) {
                Log.e("HistoryManager", "Error adding history item", e)
            }
        }

        fun getHistory(context: Context): List<HistoryEntity> {
            val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            
            // Migration Logic
            if (prefs.contains("browsing_history")) {
                // Each entry whose URL is already stored is skipped, so a rerun after a partial
                // import adds no duplicates. One entry missing url, title or timestamp throws and
                // ends the loop, and the preference key is then kept, so the import runs again on
                // the next call.
                try {
                    val jsonHistory = prefs.getString("browsing_history", "[]") ?: "[]"
                    val jsonArray = JSONArray(jsonHistory)
                    val dao = HistoryDatabase.getInstance(context).historyDao()
                    
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        val url = obj.getString("url")

                        // Skip URLs that are already stored
                        if (dao.getHistoryItemByUrl(url) == null) {
                             // The stored id is kept when present, otherwise a new UUID is made.
                             // Missing visitCount, lastVisit and domain default to 1, now and an
                             // empty string.
                             val id = try { obj.getString("id") } catch (e: Exception) { UUID.randomUUID().toString() }
                             val title = obj.getString("title")
                             val timestamp = obj.getLong("timestamp")
                             val visitCount = obj.optInt("visitCount", 1)
                             val lastVisit = obj.optLong("lastVisit", System.currentTimeMillis())
                             val domain = obj.optString("domain", "")
                             
                             dao.insertHistoryItem(HistoryEntity(id, title, url, timestamp, visitCount, lastVisit, domain))
                        }
                    }
                    
                    prefs.edit().remove("browsing_history").apply()
                } catch (e: Exception) {
                    Log.e("HistoryManager", "Migration failed", e)
                }
            }
            
            // Fetch from DB
            return try {
                // Rows are copied field by field, in the order the DAO returns them.
                HistoryDatabase.getInstance(context).historyDao().getAllHistory().map { 
                     HistoryEntity(it.id, it.title, it.url, it.timestamp, it.visitCount, it.lastVisit, it.domain)
                }
            } catch (e: Exception) {
                Log.e("HistoryManager", "Error getting history", e)
                emptyList()
            }
        }

        // Search history
        fun searchHistory2(context: Context, query: String): List<HistoryEntity> {
            return try {
                val dao = HistoryDatabase.getInstance(context).historyDao()
                // The query is wrapped for a SQL LIKE substring match, so "kot" becomes "%kot%".
                // Errors return an empty list without logging.
                dao.searchHistory("%$query%").map {
                    HistoryEntity(it.id, it.title, it.url, it.timestamp, it.visitCount, it.lastVisit, it.domain)
                }
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
