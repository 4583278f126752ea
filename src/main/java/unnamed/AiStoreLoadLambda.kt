/*
 * Fills the AI store screen with recently viewed products first, then either cached feeds if a
 * recent cache exists or a freshly loaded trending feed that is then cached. Results and status
 * flags go out through postValue, so this can run off the main thread. refreshAiStore refreshes a
 * stale cache in the background.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.app.chromux.store.model.PlatformFeed
import com.app.chromux.store.model.Product
import kotlinx.coroutines.launch
import org.json.JSONArray

suspend fun AiStoreViewModel.loadStoredFeeds(context: Context) {
    val recentJson = context.getSharedPreferences("ai_shopassist_prefs", Context.MODE_PRIVATE)
        .getString("recently_viewed_json", "[]") ?: "[]"
    // Corrupt history JSON yields no Recently Viewed feed instead of failing the load.
    val recentlyViewed = try {
        AiStoreViewModel.parseProducts(JSONArray(recentJson), "Recent")
    } catch (_: Exception) { emptyList() }

    val cached = loadCachedFeeds(context)
    if (cached.isNotEmpty()) {
        val feeds = mutableListOf<PlatformFeed>()
        if (recentlyViewed.isNotEmpty()) feeds.add(PlatformFeed("Recently Viewed", "History", "\uD83D\uDD50", recentlyViewed))
        feeds.addAll(cached)
        platformFeeds.postValue(feeds)
        isRefreshing.postValue(false)
        hasError.postValue(false)

        val prefs = context.getSharedPreferences("ai_store_cache", Context.MODE_PRIVATE)
        // The cache is served while under 30 minutes old but refreshed in the background after 15;
        // for example, a 20-minute-old cache is shown now and also refreshed.
        val isStale = System.currentTimeMillis() - prefs.getLong("cache_timestamp", 0) > 15 * 60 * 1000
        if (isStale) {
            viewModelScope.launch { refreshAiStore(context, recentlyViewed) }
        }
        return
    }

    // Reached only when no usable cache exists; trending is loaded on the IO dispatcher.
    val trending = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { loadTrendingFeed() }
    val feeds = mutableListOf<PlatformFeed>()
    if (recentlyViewed.isNotEmpty()) feeds.add(PlatformFeed("Recently Viewed", "History", "\uD83D\uDD50", recentlyViewed))
    feeds.addAll(trending)
    if (trending.isNotEmpty()) cacheFeeds(context, trending)

    platformFeeds.postValue(feeds)
    isRefreshing.postValue(false)
    // The error flag is set only when neither history nor trending produced any feed.
    hasError.postValue(feeds.isEmpty())
}

private fun AiStoreViewModel.loadCachedFeeds(context: Context): List<PlatformFeed> {
    val prefs = context.getSharedPreferences("ai_store_cache", Context.MODE_PRIVATE)
    val cacheAge = System.currentTimeMillis() - prefs.getLong("cache_timestamp", 0)
    // A missing timestamp defaults to 0, so the cache counts as expired.
    if (cacheAge > 30 * 60 * 1000) return emptyList()

    val json = prefs.getString("cached_feeds", null) ?: return emptyList()
    return try {
        val arr = JSONArray(json)
        val feeds = mutableListOf<PlatformFeed>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            val title = obj.optString("title", "")
            val platform = obj.optString("platform", "")
            val emoji = obj.optString("emoji", "")
            val products = AiStoreViewModel.parseProducts(obj.optJSONArray("products"), platform)
            products.forEach { computeDealScore(it) }
            // Feeds left with no products after parsing are dropped.
            if (products.isNotEmpty()) feeds.add(PlatformFeed(title, platform, emoji, products))
        }
        feeds
    } catch (e: Exception) {
        Log.e("AiStoreViewModel", "Failed to load cached feeds", e)
        emptyList()
    }
}

/**
 * Background refresh of a stale cache: loads the trending feeds on the IO dispatcher, caches them
 * and posts them after the recently viewed feed. An empty result keeps the feeds already shown.
 */
suspend fun AiStoreViewModel.refreshAiStore(context: Context, recentlyViewed: List<Product>) {
    val trending = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { loadTrendingFeed() }
    if (trending.isEmpty()) return
    cacheFeeds(context, trending)
    val feeds = mutableListOf<PlatformFeed>()
    if (recentlyViewed.isNotEmpty()) feeds.add(PlatformFeed("Recently Viewed", "History", "\uD83D\uDD50", recentlyViewed))
    feeds.addAll(trending)
    platformFeeds.postValue(feeds)
}
