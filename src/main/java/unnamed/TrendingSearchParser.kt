/*
 * Parses a trending-searches RSS string into up to eight (rank, title, label) triples. A pull
 * parser walks the events: item start tags reset the current title and traffic, title and
 * approx_traffic text is captured only inside an item, and each item end tag with a title adds one
 * entry. The shared OkHttpClient uses 15-second connect and read timeouts.
 */
package unnamed

import android.util.Log

import java.io.StringReader
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object TrendingSearchParser {

    val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Never throws. A parse error is logged, and the entries gathered before it are returned.
     */
    fun parseTrendingRss(xml: String): ArrayList<Triple<String, String, String>> {
        val results = ArrayList<Triple<String, String, String>>()
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(xml))

            var curTitle = ""
            var curSearches = ""
            var inItem = false
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "item" -> { inItem = true; curTitle = ""; curSearches = "" }
                            "title" -> if (inItem) curTitle = parser.nextText()?.trim() ?: ""
                            "approx_traffic" -> if (inItem) curSearches = parser.nextText()?.trim() ?: ""
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "item" && curTitle.isNotEmpty()) {
                            // For example, title "X" with approx_traffic "200K+" becomes ("1",
                            // "X", "200K+ searches"). Without traffic the label is "Trending 🔥".
                            val trendLabel = if (curSearches.isNotEmpty()) "$curSearches searches" else "Trending 🔥"
                            // Rank is the 1-based position in the list.
                            results.add(Triple((results.size + 1).toString(), curTitle, trendLabel))
                            // Stops the whole loop once eight entries exist.
                            if (results.size >= 8) break
                            inItem = false
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            Log.e("SearchSuggestionHelper", "Error parsing trending RSS", e)
        }
        return results
    }
}
