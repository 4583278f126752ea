/*
 * Prefetches news into the repository's read-item store, but only when a Wi-Fi, cellular or
 * Ethernet network is active and the cache is not fresh. It fetches page 1 of the ALL category from
 * the feed service on the IO dispatcher and falls back to fetching from all RSS sources when that
 * result is empty. It then caches the items, calls clearCache(7), and finally updates the cache
 * timestamp.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.app.chromux.news.model.NewsCategory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class PrefetchNewsJob(private val repository: RssRepository) {

    suspend fun run() {
        // Any exception other than cancellation is logged and swallowed; cancellation is rethrown.
        try {
            // Network check
            val connectivityManager =
                repository.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, or no capabilities for it, run returns early and leaves the
            // cache untouched.
            val network     = connectivityManager.activeNetwork ?: return
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return
            val hasInternet = capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
            if (!hasInternet) return

            // If cache is already fresh, no need to prefetch
            if (repository.isCacheFresh()) return

            // Fetch page 1 of the ALL category from the feed service on the IO dispatcher
            val items = withContext(Dispatchers.IO) {
                repository.fetchNewsFeeds(NewsCategory.ALL, false, 1)
            }

            // Fallback: if the first fetch was empty, fetch ALL from the RSS sources in its own
            // coroutine scope
            val safeItems = if (items.isEmpty()) {
                coroutineScope {
                    repository.fetchNewsFromAllSources(NewsCategory.ALL)
                }
            } else {
                items
            }

            // If both fetches come back empty, nothing is cached and the timestamp is not updated.
            if (safeItems.isEmpty()) return

            repository.readItemStore.cacheItems(safeItems)
            repository.readItemStore.clearCache(7)
            // The timestamp is set only after both store calls return, because an exception in
            // either one jumps to the catch block and skips this step.
            repository.updateCacheTimestamp()

        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Prefetch failures must be silent — never crash the caller
            Log.e("RssRepository", "Prefetch failed (silent): ${e.message}")
        }
    }
}
