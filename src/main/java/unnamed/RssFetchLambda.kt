/*
 * Downloads a JSON feed with OkHttp and parses it into articles, returning an empty list on any
 * HTTP error, empty body or exception.
 */
package unnamed

import android.util.Log
import com.app.chromux.news.model.RssItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Request

suspend fun RssRepository.fetchServerFeed(url: String, forceNetwork: Boolean): List<RssItem> {
        return try {
            val requestBuilder = Request.Builder().url(url)
            // FORCE_NETWORK skips OkHttp's response cache; the header asks servers and proxies not
            // to serve cached content.
            if (forceNetwork) requestBuilder.cacheControl(CacheControl.FORCE_NETWORK).header("Cache-Control", "no-cache")
            val request = requestBuilder.build()

            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e("RssRepository", "Server fetch HTTP ${response.code}")
                    // This return leaves the whole function, and use still closes the response.
                    return emptyList()
                }
                val body = response.body?.string() ?: ""
                if (body.isEmpty()) return emptyList()

                val articles = withContext(Dispatchers.Default) { parseRssJson(body) }
                articles
            }
        } catch (e: Exception) {
            Log.e("RssRepository", "Server fetch block failed: ${e.message}")
            emptyList()
        }
    
}
