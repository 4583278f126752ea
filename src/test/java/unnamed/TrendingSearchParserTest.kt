/*
 * Tests TrendingSearchParser.parseTrendingRss, which turns RSS items into (rank, title, traffic
 * label) triples and keeps at most eight. An item without ht:approx_traffic gets "Trending 🔥", and
 * malformed XML still returns the items read before the break.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrendingSearchParserTest {

    /**
     * Builds one RSS item whose ht:approx_traffic element is left out when traffic is null.
     */
    private fun item(title: String, traffic: String?) =
        "<item><title>$title</title>" + (traffic?.let { "<ht:approx_traffic>$it</ht:approx_traffic>" } ?: "") + "</item>"

    @Test
    fun trendsFeedBecomesRankedListOfAtMostEight() {
        // Ten items, with item 2 lacking traffic; item 1 carries "100K+", which the parser turns
        // into "100K+ searches".
        val items = (1..10).joinToString("") { item("Topic $it", if (it == 2) null else "${it}00K+") }
        val xml = """<?xml version="1.0"?><rss xmlns:ht="https://trends.google.com/trending/rss" version="2.0">
            <channel><title>Daily Search Trends</title>$items</channel></rss>"""

        val trends = TrendingSearchParser.parseTrendingRss(xml)

        assertEquals(8, trends.size)
        assertEquals(Triple("1", "Topic 1", "100K+ searches"), trends[0])
        assertEquals(Triple("2", "Topic 2", "Trending 🔥"), trends[1])
        assertEquals("Topic 8", trends[7].second)
    }

    @Test
    fun brokenFeedKeepsTheEntriesReadBeforeTheError() {
        // The feed breaks off inside a second item's title, after one complete item.
        val trends = TrendingSearchParser.parseTrendingRss("<rss xmlns:ht=\"urn:ht\"><channel>${item("First", "5K+")}<item><title>Cut")

        assertEquals(listOf(Triple("1", "First", "5K+ searches")), trends)
    }
}
