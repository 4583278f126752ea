/*
 * Fetches autocomplete suggestions for one query from the public suggestion endpoint with the
 * shared OkHttp client, returning an empty list on any failure.
 */
package unnamed

import android.net.Uri

import org.json.JSONArray

class SearchSuggestionFetcher(val query: String) {
    suspend fun fetch(): List<String> = try {
        val encoded = Uri.encode(query)
        val url = "https://suggestqueries.google.com/complete/search?client=firefox&q=$encoded"
        val request = okhttp3.Request.Builder().url(url).build()
        TrendingSearchParser.httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use emptyList()
            val body = response.body?.string() ?: return@use emptyList()
            val root = JSONArray(body)
            // The body is a JSON array whose index 1 holds the suggestions, e.g. ["cat",["cat
            // food","cats"]] yields two entries; shorter arrays give none.
            if (root.length() < 2) return@use emptyList()
            val suggestions = root.getJSONArray(1)
            buildList {
                for (i in 0 until suggestions.length()) {
                    add(suggestions.getString(i))
                }
            }
        }
    } catch (e: Exception) {
        android.util.Log.e("SearchSuggestionHelper", "Error fetching suggestions", e)
        emptyList()
    }
}
