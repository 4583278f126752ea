/*
 * Prefetches news in the background: it gets the shared RssRepository and runs PrefetchNewsJob on
 * the IO dispatcher, logging any failure.
 */
package unnamed

import android.util.Log

import com.app.chromux.MainActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewsPrefetchTask(
    val activity: MainActivity
) {

    suspend fun run() {
        try {
            val context = activity.applicationContext
            val repository = RssRepository.getInstance(context)

            // The job (PrefetchNewsJob) runs on Dispatchers.IO, and run suspends until it finishes.
            withContext(Dispatchers.IO) { repository.prefetchNews() }
        } catch (e: Exception) {
            Log.e("MainActivity", "News prefetch failed", e)
        }
    }
}
