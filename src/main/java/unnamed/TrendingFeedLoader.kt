/*
 * Fetches the trending feeds JSON with a blocking GET and turns each feed that has products into a
 * PlatformFeed. Failures are reported through the view model's errorMessage. Because it opens a
 * network connection and posts with postValue, it has to run off the main thread.
 */
package unnamed

import android.util.Log

import com.app.chromux.store.model.PlatformFeed

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class TrendingFeedLoader(private val viewModel: AiStoreViewModel) {
    fun load(): List<PlatformFeed> {
        val result = mutableListOf<PlatformFeed>()
        var conn: HttpURLConnection? = null
        try {
            // Clears any earlier error before the request, so an old message does not stay on
            // screen after a retry.
            viewModel.errorMessage.postValue(null)
            conn = URL(viewModel.trendingUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 10000
            conn.readTimeout = 15000

            // Any status other than 200 returns an empty list without posting an error.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)
                val feedsArr = json.optJSONArray("feeds")
                if (feedsArr != null) {
                    for (i in 0 until feedsArr.length()) {
                        val feedObj = feedsArr.getJSONObject(i)
                        // Missing fields fall back to Popular, Store and a tag emoji, and every
                        // value passes through fixMojibake.
                        val title = AiStoreViewModel.fixMojibake(feedObj.optString("title", "Popular"))
                        val platform = AiStoreViewModel.fixMojibake(feedObj.optString("platform", "Store"))
                        val emoji = AiStoreViewModel.fixMojibake(feedObj.optString("emoji", "🏷️"))
                        val products = AiStoreViewModel.parseProducts(feedObj.optJSONArray("products"), platform)
                        // Each product gets its deal score before its feed is kept; feeds with no
                        // products are dropped.
                        products.forEach { viewModel.computeDealScore(it) }
                        if (products.isNotEmpty()) {
                            result.add(PlatformFeed(title, platform, emoji, products))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("AiStoreViewModel", "Trending API failed", e)
            // Posted after any exception, while feeds parsed before the exception are still
            // returned.
            viewModel.errorMessage.postValue("Could not load trending deals. Pull down to retry.")
        } finally {
            conn?.disconnect()
        }
        return result
    }
}
