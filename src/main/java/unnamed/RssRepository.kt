/*
 * Fetches news from a fixed list of RSS feeds through one shared HTTP client that has a disk cache
 * and limits on concurrent requests, then cleans up the combined item list. fetchNews fetches the
 * sources through fetchNewsFromAllSources (for ALL, a random 30 of those in the news language), and
 * the result passes through three steps: images repeated across many items are cleared, the list
 * is narrowed to the news language, and links already recorded as read are removed. When the fetch yields nothing, two fixed informational items are
 * returned instead and the freshness timestamp is left alone. A non-empty fetch writes a time to
 * shared preferences, and isCacheFresh compares that time against a one-hour window. getInstance
 * returns one shared instance, so callers that use it share one client and one cache directory.
 * The screens and workers come in through getNews, getFeedItems, prefetchNews and RefreshTask, which
 * combine the feed service (fetchNewsFeeds), the RSS sources and the Room cache in readItemStore.
 */
package unnamed

import android.content.Context
import android.util.Log

import com.app.chromux.news.model.FeedSource
import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.NewsLanguage
import com.app.chromux.news.model.RssItem

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * Uses the context for shared preferences, the cache directory and the read-item store;
 * getInstance passes the application context, but the constructor itself accepts any Context.
 */
class RssRepository(val context: Context) {

    /**
     * Store of links already read; filterReadItems queries it on every fetch.
     */
    val readItemStore = NewsCacheStore.getInstance(context)
    /**
     * The RSS text helpers; FeedFetcher hands them to RssParseLambda for every downloaded feed.
     */
    val itemCache = RssParserUtils

    /**
     * Inside run, this refers to the repository, so OfflineCacheInterceptor receives the
     * repository instance. As an application interceptor it sees every call, including calls
     * answered from the disk cache. The network interceptor added after it only sees requests that
     * actually go out to the network.
     */
    val httpClient: OkHttpClient = run {
        // The HTTP cache lives under the app's cache directory, which Android may clear when
        // storage runs low, so cached feed responses are not guaranteed to persist.
        val cacheDir = File(context.cacheDir, "http_rss_cache")
        // 20 × 1024 × 1024 = 20,971,520 bytes; OkHttp evicts the least recently used entries once
        // the cache grows past that size.
        val cache = Cache(cacheDir, 20L * 1024 * 1024)
        // callTimeout of 8 seconds bounds the whole call, including retries and redirects, while
        // connect, read and write each get 5 seconds; a slow feed can therefore fail at 8 seconds
        // even though no single phase hit its own limit.
        OkHttpClient.Builder()
            .dispatcher(
                Dispatcher().apply {
                    // At most 16 requests run at once across all feeds, and further enqueued calls
                    // wait in the dispatcher; these limits only count calls made with enqueue, not
                    // calls run with execute.
                    maxRequests = 16
                    // Several entries in the feed list share a host, and no more than 6 requests
                    // to one host run concurrently.
                    maxRequestsPerHost = 6
                }
            )
            .cache(cache)
            .retryOnConnectionFailure(true)
            .callTimeout(8, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .addInterceptor(OfflineCacheInterceptor(this))
            .addNetworkInterceptor(CacheControlInterceptor())
            .build()
    }

    /**
     * Each entry gives a display name, a feed URL, a category and a language, in that order.
     * FetchNewsFeedsTask picks the sources of a category from it. ENGLISH and HINDI, the only
     * languages used here, are also the only two that filterByLanguage can select.
     */
    val feedSources: List<FeedSource> = listOf(
        FeedSource(
            "बीबीसी हिंदी (BBC Hindi)",
            "https://www.bbc.com/hindi/index.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "दैनिक भास्कर (Dainik Bhaskar)",
            "https://www.bhaskar.com/rss-feed/1061/",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "प्रभात खबर (Prabhat Khabar)",
            "https://www.prabhatkhabar.com/feed",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "हरिभूमि (Haribhoomi)",
            "https://www.haribhoomi.com/feed",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "राष्ट्रीय खबर (Rashtriya Khabar)",
            "https://www.rashtriyakhabar.com/feed/",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "अमर उजाला (Amar Ujala)",
            "https://www.amarujala.com/rss/india-news.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "न्यूज़ 24 (News24 Hindi)",
            "https://news24online.com/feed/",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "ज़ी न्यूज़ (Zee News Hindi)",
            "https://zeenews.india.com/hindi/rss/latest-news.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "पत्रिका (Patrika)",
            "https://www.patrika.com/rss/india-news.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "डीडब्ल्यू हिंदी (DW Hindi)",
            "https://rss.dw.com/rdf/rss-hi-all",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "जनसत्ता (Jansatta)",
            "https://www.jansatta.com/feed/",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "आज तक (Aaj Tak)",
            "https://www.aajtak.in/rss/top-stories",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "एनडीटीवी इंडिया (NDTV India)",
            "https://feeds.feedburner.com/ndtvindia-latest",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "दैनिक जागरण (Dainik Jagran)",
            "https://www.jagran.com/rss/news-national.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "नवभारत टाइम्स (Navbharat Times)",
            "https://navbharattimes.indiatimes.com/rssfeedstopstories.cms",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "एबीपी न्यूज (ABP News)",
            "https://news.abplive.com/rss/india-news.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "लाइव हिंदुस्तान (Live Hindustan)",
            "https://www.livehindustan.com/rss/national.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "इंडिया टीवी हिंदी (India TV Hindi)",
            "https://www.indiatv.in/rssfeeds/home.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "न्यूज़18 हिंदी (News18 Hindi)",
            "https://hindi.news18.com/rss/india.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "टीवी9 भारतवर्ष (TV9 Bharatvarsh)",
            "https://www.tv9hindi.com/rss/india-news.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "वनइंडिया हिंदी (OneIndia Hindi)",
            "https://hindi.oneindia.com/rss/hindi-news-fb.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "न्यूज़ नेशन (News Nation)",
            "https://www.newsnationtv.com/rss/india-news.xml",
            NewsCategory.INDIA,
            NewsLanguage.HINDI
        ),
        FeedSource("BBC News", "https://feeds.bbci.co.uk/news/rss.xml", NewsCategory.WORLD, NewsLanguage.ENGLISH),
        FeedSource("Reuters", "https://feeds.reuters.com/reuters/topNews", NewsCategory.WORLD, NewsLanguage.ENGLISH),
        FeedSource(
            "Times of India",
            "https://timesofindia.indiatimes.com/rssfeedstopstories.cms",
            NewsCategory.INDIA,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Hindustan Times",
            "https://www.hindustantimes.com/feeds/rss/news/rssfeed.xml",
            NewsCategory.INDIA,
            NewsLanguage.ENGLISH
        ),
        FeedSource("Indian Express", "https://indianexpress.com/feed/", NewsCategory.INDIA, NewsLanguage.ENGLISH),
        FeedSource(
            "NDTV",
            "https://feeds.feedburner.com/ndtvnews-top-stories",
            NewsCategory.INDIA,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "The Hindu",
            "https://www.thehindu.com/feeder/default.rss",
            NewsCategory.INDIA,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "The Guardian",
            "https://www.theguardian.com/world/rss",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource("CNN", "http://rss.cnn.com/rss/edition.rss", NewsCategory.WORLD, NewsLanguage.ENGLISH),
        FeedSource(
            "Al Jazeera",
            "https://www.aljazeera.com/xml/rss/all.xml",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource("India Today", "https://www.indiatoday.in/rss/home", NewsCategory.INDIA, NewsLanguage.ENGLISH),
        FeedSource(
            "Deccan Herald",
            "http://www.deccanherald.com/rss/news.rss",
            NewsCategory.INDIA,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "The Tribune",
            "https://www.tribuneindia.com/rss/feed",
            NewsCategory.INDIA,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "France 24",
            "https://www.france24.com/en/rss",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Euronews",
            "http://feeds.feedburner.com/euronews/en/home",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "CBS News",
            "https://www.cbsnews.com/latest/rss/main",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "ABC News",
            "https://abcnews.go.com/abcnews/topstories",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource("NPR World", "https://feeds.npr.org/1004/rss.xml", NewsCategory.WORLD, NewsLanguage.ENGLISH),
        FeedSource(
            "Washington Post",
            "https://feeds.washingtonpost.com/rss/world",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "FOX News",
            "http://feeds.foxnews.com/foxnews/world",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Sky News",
            "https://feeds.skynews.com/feeds/rss/world.xml",
            NewsCategory.WORLD,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "CNBC",
            "https://www.cnbc.com/id/100003114/device/rss/rss.html",
            NewsCategory.BUSINESS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "TechCrunch",
            "https://techcrunch.com/feed/",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "The Verge",
            "https://www.theverge.com/rss/index.xml",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Gadgets 360 Hindi",
            "https://gadgets.ndtv.com/rss/feeds",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.HINDI
        ),
        FeedSource("Digit", "https://www.digit.in/rss.xml", NewsCategory.TECHNOLOGY, NewsLanguage.ENGLISH),
        FeedSource(
            "Techradar India",
            "https://www.techradar.com/in/rss",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "91मोबाइल्स हिंदी (91Mobiles Hindi)",
            "https://www.91mobiles.com/hub/hindi/feed/",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "टेक्नो हिंदी (Techno Hindi)",
            "https://www.technohindi.in/feed/",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "Android Authority",
            "http://feed.androidauthority.com/",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "9to5Google",
            "https://9to5google.com/feed/",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Engadget",
            "https://www.engadget.com/rss.xml",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Ars Technica",
            "http://feeds.arstechnica.com/arstechnica/index",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "XDA Developers",
            "https://www.xda-developers.com/feed/",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource("Wired", "https://www.wired.com/feed/rss", NewsCategory.TECHNOLOGY, NewsLanguage.ENGLISH),
        FeedSource(
            "BuzzFeed Tech",
            "https://www.buzzfeed.com/tech.xml",
            NewsCategory.TECHNOLOGY,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Economic Times",
            "https://economictimes.indiatimes.com/rssfeedstopstories.cms",
            NewsCategory.BUSINESS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Business Standard",
            "https://www.business-standard.com/rss/home_page_top_stories.rss",
            NewsCategory.BUSINESS,
            NewsLanguage.ENGLISH
        ),
        FeedSource("LiveMint", "https://www.livemint.com/rss/news", NewsCategory.BUSINESS, NewsLanguage.ENGLISH),
        FeedSource(
            "Moneycontrol",
            "https://www.moneycontrol.com/rss/latestnews.xml",
            NewsCategory.BUSINESS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "अनकट (Uncut Hindi Business)",
            "https://hindi.theuncut.in/feed/",
            NewsCategory.BUSINESS,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "बिज़नेस कक्षा (Business Kaksha)",
            "https://businesskaksha.com/feed/",
            NewsCategory.BUSINESS,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "Business Insider",
            "https://markets.businessinsider.com/rss/news",
            NewsCategory.BUSINESS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Financial Express",
            "https://www.financialexpress.com/rss",
            NewsCategory.BUSINESS,
            NewsLanguage.ENGLISH
        ),
        FeedSource("Forbes", "https://www.forbes.com/business/feed/", NewsCategory.BUSINESS, NewsLanguage.ENGLISH),
        FeedSource(
            "Yahoo Finance",
            "https://finance.yahoo.com/news/rssindex",
            NewsCategory.BUSINESS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "ESPN Cricket",
            "https://www.espncricinfo.com/rss/content/story/feeds/0.xml",
            NewsCategory.SPORTS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Sportskeeda Hindi",
            "https://www.sportskeeda.com/go/feed/cricket",
            NewsCategory.SPORTS,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "NDTV Sports",
            "https://sports.ndtv.com/rss/all",
            NewsCategory.SPORTS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Indian Express Sports",
            "https://indianexpress.com/section/sports/feed/",
            NewsCategory.SPORTS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "क्रिकबज़ हिंदी (Cricbuzz Hindi)",
            "https://m.hindi.cricbuzz.com/rss/news",
            NewsCategory.SPORTS,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "स्पोर्ट्स तक (Sports Tak)",
            "https://www.sportstak.in/rss/india.xml",
            NewsCategory.SPORTS,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "Sky Sports",
            "https://www.skysports.com/rss/11095",
            NewsCategory.SPORTS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "CBS Sports",
            "https://www.cbssports.com/rss/headlines/",
            NewsCategory.SPORTS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Fox Sports",
            "https://api.foxsports.com/v1/rss?partnerKey=YOUR_PARTNER_KEY",
            NewsCategory.SPORTS,
            NewsLanguage.ENGLISH
        ),
        FeedSource("Yahoo Sports", "https://sports.yahoo.com/rss/", NewsCategory.SPORTS, NewsLanguage.ENGLISH),
        FeedSource(
            "Filmfare Hindi",
            "https://www.filmfare.com/rss/latest-news.xml",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "Bollywood Hungama",
            "https://www.bollywoodhungama.com/rss/news.xml",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "Pinkvilla",
            "https://www.pinkvilla.com/hi/feed",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "Zoom TV",
            "https://www.zoomtventertainment.com/rssfeedstopstories.cms",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "एबीपी शोबिज़ (ABP Showbiz)",
            "https://news.abplive.com/entertainment/bollywood/feed",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "दादासाहेब फाल्के टाइम्स",
            "https://www.dadasahebphalketimes.in/feed/",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.HINDI
        ),
        FeedSource(
            "Variety",
            "https://variety.com/feed/",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Hollywood Reporter",
            "https://www.hollywoodreporter.com/feed/",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "TMZ",
            "https://www.tmz.com/rss.xml",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "E! Online",
            "https://www.eonline.com/syndication/rss/top_stories",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Entertainment Weekly",
            "https://ew.com/feed/",
            NewsCategory.ENTERTAINMENT,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Autocar India",
            "http://www.autocarindia.com/RSS/RSS.ashx",
            NewsCategory.AUTO,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Team-BHP",
            "https://www.team-bhp.com/rss-feed",
            NewsCategory.AUTO,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "TOI Auto",
            "https://timesofindia.indiatimes.com/auto/news/rssfeed.cms",
            NewsCategory.AUTO,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "IGN",
            "http://feeds.ign.com/ign/news",
            NewsCategory.GAMING,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Polygon",
            "https://www.polygon.com/rss/index.xml",
            NewsCategory.GAMING,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "GamesSpot",
            "https://www.gamespot.com/feeds/news/",
            NewsCategory.GAMING,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "WebMD News",
            "http://rssfeeds.webmd.com/rss/rss.aspx?RSSSource=rss_public_health_news",
            NewsCategory.HEALTH,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "ScienceDaily Health",
            "https://www.sciencedaily.com/rss/top/health.xml",
            NewsCategory.HEALTH,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Healthline",
            "https://www.healthline.com/feeds/rss",
            NewsCategory.HEALTH,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "ScienceDaily",
            "https://www.sciencedaily.com/rss/top/science.xml",
            NewsCategory.SCIENCE,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "NASA",
            "https://www.nasa.gov/rss/dyn/breaking_news.rss",
            NewsCategory.SCIENCE,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Space.com",
            "https://www.space.com/feeds/all",
            NewsCategory.SCIENCE,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Vogue India",
            "https://www.vogue.in/feed/rss",
            NewsCategory.LIFESTYLE,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "MensXP",
            "https://www.mensxp.com/rss/latest.xml",
            NewsCategory.LIFESTYLE,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Femina",
            "https://www.femina.in/feeds/feeds-rss-latest.xml",
            NewsCategory.LIFESTYLE,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Livemint Politics",
            "https://www.livemint.com/rss/politics",
            NewsCategory.POLITICS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "NDTV Politics",
            "https://feeds.feedburner.com/ndtvnews-politics-news",
            NewsCategory.POLITICS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "India Today Politics",
            "https://www.indiatoday.in/rss/1206514",
            NewsCategory.POLITICS,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Conde Nast Traveller",
            "https://www.cntraveller.in/feed/",
            NewsCategory.TRAVEL,
            NewsLanguage.ENGLISH
        ),
        FeedSource(
            "Lonely Planet",
            "https://www.lonelyplanet.com/news/rss",
            NewsCategory.TRAVEL,
            NewsLanguage.ENGLISH
        )
    )

    // Drops images shared by three or more items, which are usually a feed's generic logo
    fun removeRepeatedImages(items: List<RssItem>): List<RssItem> {
        // Lists of zero to four items are returned unchanged, so the three-match rule only applies
        // once there are at least five items.
        if (items.size < 5) return items
        // Keys are trimmed and lowercased with Locale.ROOT, so URLs that differ only in letter
        // case or surrounding spaces count as one image; items without an image are skipped when
        // counting.
        val imageCounts = LinkedHashMap<String, Int>()
        for (item in items) {
            val imageUrl = item.imageUrl ?: continue
            val key = imageUrl.trim().lowercase(Locale.ROOT)
            imageCounts[key] = (imageCounts[key] ?: 0) + 1
        }
        // Worked example: six items, where three point to logo.png, two to a.jpg and one has no
        // image, give counts {logo.png=3, a.jpg=2}. Only logo.png qualifies, so those three items
        // lose their image and the other three stay unchanged.
        val repeatedImages = imageCounts.filterValues { it >= 3 }.keys
        // Items keep their order and every field except imageUrl, which copy clears only for
        // matching keys.
        return items.map { item ->
            val key = item.imageUrl?.trim()?.lowercase(Locale.ROOT) ?: ""
            if (key in repeatedImages) item.copy(imageUrl = null) else item
        }
    }

    /**
     * ALL returns the same list instance rather than a copy; any other category keeps only items
     * whose category equals it exactly, so items tagged ALL are dropped.
     */
    fun filterByCategory(items: List<RssItem>, category: NewsCategory): List<RssItem> =
        if (category == NewsCategory.ALL) items else items.filter { it.category == category }

    fun filterByLanguage(items: List<RssItem>): List<RssItem> {
        // An empty list returns before the language setting is read.
        if (items.isEmpty()) return items
        // getNewsLanguage gives hi or en when the setting is auto, and otherwise the stored value
        // lowercased. Both spellings of each language map to an enum value; any other stored
        // string maps to null, and the elvis then returns the list unfiltered.
        val language = when (getNewsLanguage()) {
            "english", "en" -> NewsLanguage.ENGLISH
            "hi", "hindi" -> NewsLanguage.HINDI
            else -> null
        } ?: return items
        // Example: with en selected and ten items, four of them ENGLISH, only those four are
        // returned.
        val filtered = items.filter { it.language == language }
        // Keep every item when no feed matches the chosen language
        return if (filtered.isEmpty()) items else filtered
    }

    /**
     * Any exception from the store is caught and logged, and the input list comes back unfiltered,
     * so a failing store never empties the feed.
     */
    suspend fun filterReadItems(items: List<RssItem>): List<RssItem> =
        try {
            // The read links are loaded fresh on every call and copied into a HashSet, so each
            // per-item check is a constant-time lookup instead of a list scan.
            val readLinks = readItemStore.readLinks().toHashSet()
            // Matching compares the exact link string, so the same story reached through a
            // differently written URL is not treated as read.
            items.filter { it.link !in readLinks }
        } catch (e: Exception) {
            Log.e("RssRepository", "Filter read items error: ${e.message}")
            items
        }

    /**
     * Built when a fetch returned no items; these items skip image, language and read
     * filtering.
     */
    fun placeholderItems(): List<RssItem> {
        val now = System.currentTimeMillis()
        // Tagged with category ALL; a filterByCategory call for any specific category would drop
        // it, because that method compares categories exactly.
        val loadingItem = RssItem(
            "Nimbus App - Live News Loading...",
            "https://nimbus.example/news",
            "Please check your internet connection. Pull down to refresh and load latest news from BBC, Reuters, Times of India and more sources.",
            "",
            NewsCategory.ALL,
            now
        )
        // The second item is stamped 60,000 ms, one minute, before a fresh clock read, so it is
        // older than the first item unless the system clock moves backwards between the two reads.
        val earlier = System.currentTimeMillis() - 60000
        return listOf(
            loadingItem,
            RssItem(
                "Refresh for Latest Updates",
                "https://nimbus.example/refresh",
                "Your personalized news feed will appear here. Nimbus App aggregates news from trusted sources worldwide.",
                "",
                NewsCategory.ALL,
                earlier
            )
        )
    }

    /**
     * Called only after a non-empty fetch, so an empty or failed fetch leaves isCacheFresh
     * measuring the age of the last successful one.
     */
    fun updateCacheTimestamp() {
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; any exception is logged rather than thrown, so fetchNews still returns
            // its items.
            context.getSharedPreferences("news_cache", Context.MODE_PRIVATE).edit()
                .putLong("last_update", System.currentTimeMillis()).apply()
        } catch (e: Exception) {
            Log.e("RssRepository", "Cache timestamp update failed: ${e.message}", e)
        }
    }

    /**
     * Runs entirely on the IO dispatcher, so it can be called from the main thread.
     */
    suspend fun fetchNews(): List<RssItem> = withContext(Dispatchers.IO) {
        val items = fetchNewsFromAllSources(NewsCategory.ALL)
        // An empty result is not retried; the fixed informational items are returned as they are.
        if (items.isEmpty()) {
            placeholderItems()
        } else {
            // The timestamp is written before filtering, so the data counts as fresh even if every
            // item is later removed as read.
            updateCacheTimestamp()
            // Filters run from the inside out: images first, then language, then read links.
            // Because image counting comes before the language filter, a logo that appears twice
            // in Hindi feeds and once in English feeds still counts three times and is cleared.
            filterReadItems(filterByLanguage(removeRepeatedImages(items)))
        }
    }

    // Drops images repeated across the batch and narrows it to the news language; read items stay.
    fun prepareItems(items: List<RssItem>): List<RssItem> = filterByLanguage(removeRepeatedImages(items))

    /**
     * Fetches a category straight from its RSS sources, in parallel (FetchNewsFeedsTask).
     */
    suspend fun fetchNewsFromAllSources(category: NewsCategory): List<RssItem> =
        coroutineScope { FetchNewsFeedsTask(this@RssRepository, category).fetch(this) }

    /**
     * Fetches one page of a category from the feed service (fetchNewsFeed); refresh bypasses the
     * HTTP cache.
     */
    suspend fun fetchNewsFeeds(category: NewsCategory, refresh: Boolean, page: Int): List<RssItem> =
        fetchNewsFeed(category, this, page, refresh)

    /**
     * One page of a category for display, from the cache, the feed service or the RSS sources
     * (FeedItemsFetchLambda).
     */
    suspend fun getFeedItems(page: Int, category: NewsCategory): List<RssItem> =
        coroutineScope { FeedItemsFetchLambda(page, this@RssRepository, category).invoke(this) }

    /**
     * The first page of all news grouped by category, with ALL holding every item. A forced refresh
     * goes to the network through RefreshTask and rewrites the cache; otherwise getFeedItems may
     * serve a fresh cache.
     */
    suspend fun getNews(forceRefresh: Boolean = false): Map<NewsCategory, List<RssItem>> {
        val items = if (forceRefresh) RefreshTask(1, this, NewsCategory.ALL).run() else getFeedItems(1, NewsCategory.ALL)
        return items.groupBy { it.category } + (NewsCategory.ALL to items)
    }

    /**
     * Splits a category's items into videos (a non-blank video id) and articles, each cut to limit.
     */
    fun getCategorizedItems(
        grouped: Map<NewsCategory, List<RssItem>>,
        category: NewsCategory,
        limit: Int
    ): Pair<List<RssItem>, List<RssItem>> {
        val (videos, articles) = (grouped[category] ?: emptyList()).partition { !it.videoId.isNullOrBlank() }
        return Pair(videos.take(limit), articles.take(limit))
    }

    // Warms the cache when it is stale (PrefetchNewsJob); used at app start and by NewsUpdateWorker.
    suspend fun prefetchNews() = PrefetchNewsJob(this).run()

    // Resolves "auto" to Hindi for India or a Hindi system locale, otherwise English
    fun getNewsLanguage(): String {
        // The stored value is lowercased with the default locale; a missing key, or a null result,
        // becomes auto.
        val language = context.getSharedPreferences("news_settings", Context.MODE_PRIVATE)
            .getString("news_language", "auto")
            ?.lowercase(Locale.getDefault()) ?: "auto"
        if (language == "auto") {
            // Country is checked first, so any default locale with country IN gives hi, even when
            // its language is English.
            if (Locale.getDefault().country.uppercase(Locale.ROOT) == "IN") {
                return "hi"
            }
            // Otherwise only a Hindi language code gives hi; for example, en_US gives en, and
            // Hindi with any other country gives hi.
            return if (Locale.getDefault().language != "hi") "en" else "hi"
        }
        // An explicit setting comes back as stored, for example english or hindi, and
        // filterByLanguage accepts both the long and the short form.
        return language
    }

    fun isCacheFresh(): Boolean =
        try {
            // Reads the timestamp that updateCacheTimestamp writes, from the same news_cache file
            // and key.
            val lastUpdate = context.getSharedPreferences("news_cache", Context.MODE_PRIVATE)
                .getLong("last_update", 0L)
            // 3,600,000 ms is one hour. With no stored timestamp, lastUpdate is 0 and the
            // difference is the full current epoch time, so the result is stale. A clock set
            // backwards makes the difference negative, and the result is fresh.
            System.currentTimeMillis() - lastUpdate < 3600000L
        } catch (e: Exception) {
            // Any error while reading preferences reports the cache as stale.
            false
        }

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that read it on the unlocked first check.
         */
        @Volatile
        private var instance: RssRepository? = null

        /**
         * Double-checked locking: the outer check skips the lock once an instance exists, and the
         * inner check stops two threads that both saw null from each building a repository.
         */
        fun getInstance(context: Context): RssRepository =
            instance ?: synchronized(this) {
                // Only the application context is stored, so the shared instance does not keep an
                // Activity alive; the context passed on later calls is ignored.
                instance ?: RssRepository(context.applicationContext).also { instance = it }
            }
    }
}
