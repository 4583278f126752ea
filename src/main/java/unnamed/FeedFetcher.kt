/*
 * Downloads one RSS feed with OkHttp and parses it into news items. An empty list is returned on
 * an unsuccessful response, an empty body or any exception, which is logged with the feed name.
 */
package unnamed

import android.util.Log
import com.app.chromux.news.model.FeedSource
import com.app.chromux.news.model.RssItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun RssRepository.FeedFetcher(feedSource: FeedSource): List<RssItem> {
    return try {
        val request = Request.Builder().url(feedSource.url).build()

        val items: List<RssItem> = httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                emptyList()
            } else {
                val body = response.body?.string()
                if (body.isNullOrEmpty()) {
                    emptyList()
                } else {
                    // Parse the feed on the default dispatcher
                    val parsed = withContext(Dispatchers.Default) {
                        RssParseLambda(feedSource, body, itemCache)
                    }
                    parsed
                }
            }
        }

        items
    } catch (e: Exception) {
        Log.e("RssRepository", "${feedSource.name} failed: ${e.message}")
        emptyList()
    }
}
