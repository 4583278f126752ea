/*
 * Refreshes news for one category: it requires a usable network, fetches the page from the feed
 * service on the IO dispatcher bypassing the HTTP cache, may fetch again and cache, then filters the
 * result by language and category. page is the page number, and only page 1 enables the
 * fallback fetch from the RSS sources and the caching steps. Any exception is logged and rethrown
 * to the caller.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.RssItem

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class RefreshTask(
	private val page: Int,
	private val repository: RssRepository,
	private val category: NewsCategory
) {
	suspend fun run(): List<RssItem> {
		try {
			category.toString()
			val connectivityManager = repository.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val network = connectivityManager.activeNetwork
			val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
			// A network with none of these three transports counts as offline and fails with
			// IOException before any fetch.
			val hasNetwork = network != null && capabilities != null && (
				capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
				capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
				capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
			)
			if (!hasNetwork) {
				throw IOException("No network connection")
			}

			var items = withContext(Dispatchers.IO) {
				repository.fetchNewsFeeds(category, true, page)
			}

			// In mode 1 an empty result falls back to a second fetch
			if (items.isEmpty() && page == 1) {
				items = coroutineScope {
					repository.fetchNewsFromAllSources(category)
				}
			}

			if (items.isNotEmpty()) {
				if (page == 1) {
					// Caching runs only for a non-empty result, so an empty fetch leaves the store
					// and timestamp untouched.
					repository.readItemStore.cacheItems(items)
					repository.readItemStore.clearCache(7)
					repository.updateCacheTimestamp()
				}
			}

			// Language filtering runs first and its output is filtered by category.
			return repository.filterByCategory(
				repository.filterByLanguage(items),
				category
			)
		} catch (e: Exception) {
			Log.e("RssRepository", "Refresh failed: ${e.message}", e)
			throw e
		}
	}
}
