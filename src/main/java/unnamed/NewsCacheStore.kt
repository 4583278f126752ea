/*
 * Gives callers a coroutine-friendly front to the news cache. Construction obtains the
 * process-wide NewsRoomDatabase and keeps its NewsDao. Each suspend method then moves to
 * Dispatchers.IO and passes this store to a matching work function. Failures never reach the
 * caller: they are logged under the NewsDatabase tag, and the two read methods return an empty
 * list instead.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.app.chromux.news.data.NewsDao
import com.app.chromux.news.data.NewsRoomDatabase
import com.app.chromux.news.model.RssItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewsCacheStore(context: Context) {

    /**
     * Public, because the work functions are handed this store rather than the DAO itself.
     */
    val dao: NewsDao

    init {
        // Reuse the shared database instance, building it on first use
        val db = NewsRoomDatabase.getInstance(context)
        dao = db.newsDao()
    }

    suspend fun cacheItems(items: List<RssItem>) {
        try {
            withContext(Dispatchers.IO) {
                // The label is required because inside withContext a plain this refers to the
                // CoroutineScope, not the store.
                cacheWriteWork(items, this@NewsCacheStore)
            }
        } catch (e: Exception) {
            Log.e("NewsDatabase", "Cache error: ${e.message}", e)
        }
    }

    suspend fun clearCache(daysToKeep: Int) {
        try {
            withContext(Dispatchers.IO) {
                cacheClearWork(daysToKeep, this@NewsCacheStore)
            }
        } catch (e: Exception) {
            Log.e("NewsDatabase", "Cache clear error: ${e.message}", e)
        }
    }

    suspend fun readCache(): List<RssItem> {
        return try {
            withContext(Dispatchers.IO) {
                NewsEntityMapper(this@NewsCacheStore).map()
            }
        } catch (e: Exception) {
            Log.e("NewsDatabase", "Cache read error: ${e.message}", e)
            // An empty result therefore means either nothing is cached or the read failed, and
            // callers cannot tell which.
            emptyList()
        }
    }

    suspend fun readLinks(): List<String> {
        return try {
            withContext(Dispatchers.IO) {
                ReadArticleLinksTask(this@NewsCacheStore)()
            }
        } catch (e: Exception) {
            Log.e("NewsDatabase", "Read links error: ${e.message}", e)
            emptyList()
        }
    }

    suspend fun markRead(item: RssItem) {
        try {
            withContext(Dispatchers.IO) {
                updateNewsEntity(this@NewsCacheStore, item)
            }
        } catch (e: Exception) {
            Log.e("NewsDatabase", "Mark read error: ${e.message}", e)
        }
    }

    companion object {
        /**
         * Volatile makes a write from one thread visible to readers on other threads.
         */
        @Volatile
        var instance: NewsCacheStore? = null

        // One store per process, built on the application context; the repository and the
        // workers share it.
        fun getInstance(context: Context): NewsCacheStore =
            instance ?: synchronized(this) {
                instance ?: NewsCacheStore(context.applicationContext).also { instance = it }
            }
    }
}
