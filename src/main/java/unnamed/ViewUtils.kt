/*
 * Search-URL building for the app: buildSearchUrl turns a query into the chosen engine's search
 * URL, and searchEngineNames lists the engines it knows (the Settings chooser shows them).
 */
package unnamed

import android.content.Context
import android.net.Uri

object ViewUtils {

    // Reads the stored engine name, with the first case as the default when nothing is stored,
    // and appends the encoded query to that engine's URL pattern.
    @JvmStatic
    fun buildSearchUrl(context: Context, query: String): String {
        val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
        val engine = prefs.getString("search_engine", "Google") ?: "Google"

        // Uri.encode percent-escapes reserved characters, so "a b&c" becomes "a%20b%26c" and
        // cannot break the query parameter.
        val encodedQuery = Uri.encode(query)

        // Unrecognised names fall back to the same pattern as the first case.
        return when (engine) {
            "Google" -> "https://www.google.com/search?q=$encodedQuery"
            "Bing" -> "https://www.bing.com/search?q=$encodedQuery"
            "DuckDuckGo" -> "https://duckduckgo.com/?q=$encodedQuery"
            "Yahoo" -> "https://search.yahoo.com/search?p=$encodedQuery"
            "Startpage" -> "https://www.startpage.com/sp/search?query=$encodedQuery"
            else -> "https://www.google.com/search?q=$encodedQuery" // Default to Google
        }
    }

    // The same five names that buildSearchUrl matches on.
    @JvmField
    val searchEngineNames = arrayOf(
        "Google", "Bing", "DuckDuckGo", "Yahoo", "Startpage"
    )
}
