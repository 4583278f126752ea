/*
 * Loads news items for one category and decides between the cache and the network; page is the
 * page number (RssRepository.getFeedItems), and only page 1 uses and writes the cache. Offline, it
 * returns cached items. Online with page 1 and a fresh, non-empty cache, it reuses the cache
 * and keeps only unread items. Otherwise it fetches that page from the feed service on the IO
 * dispatcher, and when page is 1 it also retries with the RSS sources (FetchNewsFeedsTask) and
 * stores the results. Any exception returns the repository's fallback items.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.RssItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal class FeedItemsFetchLambda(
    private val page: Int,
    private val repository: RssRepository,
    private val category: NewsCategory
) : suspend (CoroutineScope) -> List<RssItem> {

    override suspend fun invoke(scope: CoroutineScope): List<RssItem> {
        return try {
            val cm = repository.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Counts as online only when the active network has Wi-Fi, cellular or Ethernet
            // transport. No active network or no capabilities gives false.
            val isOnline = cm.activeNetwork?.let { net ->
                cm.getNetworkCapabilities(net)?.let { caps ->
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                }
            } ?: false
            val cachedItems = repository.readItemStore.readCache()
            if (!isOnline) {
                // The offline path does not remove read items.
                val items = repository.prepareItems(cachedItems)
                return repository.filterByCategory(items, category)
            }
            // Any page other than 1 always fetches and never writes the cache.
            if (page != 1 || cachedItems.isEmpty() || !repository.isCacheFresh()) {
                var items = withContext(Dispatchers.IO) { repository.fetchNewsFeeds(category, false, page) }
                if (items.isEmpty() && page == 1) {
                    items = repository.fetchNewsFromAllSources(category)
                }
                if (items.isEmpty()) {
                    // Nothing fetched: fall back to the cache, or to the fallback items when the cache is empty
                    val prepared = repository.prepareItems(cachedItems.ifEmpty { repository.placeholderItems() })
                    return repository.filterByCategory(prepared, category)
                }
                if (page == 1) {
                    repository.readItemStore.cacheItems(items)
                    // Items are cached and old entries cleared before the timestamp is updated, so
                    // isCacheFresh is renewed only after new data is stored.
                    repository.readItemStore.clearCache(7)
                    repository.updateCacheTimestamp()
                }
                val unread = repository.filterReadItems(repository.prepareItems(items))
                return repository.filterByCategory(unread, category)
            } else {
                val prepared = repository.prepareItems(cachedItems)
                val unread = repository.filterReadItems(prepared)
                return repository.filterByCategory(unread, category)
            }
        } catch (e: Exception) {
            Log.e("RssRepository", "Error in getFeedItems: ${e.message}", e)
            // Unlike the empty-result path above, these fallback items are not filtered by
            // category.
            repository.placeholderItems()
        }
    }
}
