/*
 * Fetches the trending-searches RSS feed and parses it into (rank, title, label) triples,
 * returning an empty list on a failed status, a missing body or any exception.
 */
package unnamed

import android.util.Log
import okhttp3.Request
import kotlin.io.use

object TrendingSearchFetcher {
    suspend fun fetch(): List<Triple<String, String, String>> {
        return try {
            val request = Request.Builder()
                .url("https://trends.google.com/trending/rss?geo=IN")
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36")
                .build()

            // execute() blocks until the response arrives, so the thread running this suspend call
            // waits; use closes the response on every return path.
            val response = TrendingSearchParser.httpClient.newCall(request).execute()
            response.use { res ->
                if (!res.isSuccessful) return emptyList()
                val xml = res.body?.string() ?: return emptyList()
                return TrendingSearchParser.parseTrendingRss(xml)
            }
        } catch (e: Exception) {
            Log.e("SearchSuggestionHelper", "Error fetching trending searches", e)
            emptyList()
        }
    }
}
