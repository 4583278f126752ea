/*
 * Runs one background news refresh for a WorkManager worker: it first requires an active network
 * with Wi-Fi, cellular or Ethernet transport, then prefetches through the shared RssRepository on
 * the IO dispatcher. Missing connectivity asks for a retry with no attempt limit, while thrown
 * errors retry only a few times before failing.
 */
package unnamed

import androidx.work.ListenableWorker

import com.app.chromux.news.workers.NewsUpdateWorker

class NewsUpdateWork(val worker: NewsUpdateWorker) {
    suspend fun doWork(): ListenableWorker.Result {
        return try {
            // Check network connectivity first
            val connectivityManager = worker.applicationContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            // No active network at all is treated as temporary and retried.
            val network = connectivityManager.activeNetwork ?: return ListenableWorker.Result.retry()
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            
            if (capabilities == null || 
                (!capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) &&
                 !capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) &&
                 !capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET))) {
                return ListenableWorker.Result.retry()
            }

            // Prefetch news through the repository
            val repository = RssRepository.getInstance(worker.applicationContext)
            // Ensure prefetch runs on IO dispatcher
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                repository.prefetchNews()
            }
            
            // Success is reported only after prefetchNews returns without throwing.
            ListenableWorker.Result.success()
        } catch (e: Exception) {
            android.util.Log.e("NewsUpdateWorker", "News update work failed", e)
            
            // Retry any error until the third attempt, then give up
            if (worker.runAttemptCount < 3) {
                ListenableWorker.Result.retry()
            } else {
                ListenableWorker.Result.failure()
            }
        }
    }
}
