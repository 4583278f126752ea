/*
 * News: the home feed, opening, sharing and saving articles, the language and
 * category settings, the paged news screen and the prefetch at start. Every feed host is answered
 * by LocalInternet: the feed service with a JSON page, the RSS sources with a small feed built from
 * the requested host and path.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.app.chromux.books.data.BookDatabase
import com.app.chromux.books.data.BooksRepository
import com.app.chromux.news.data.NewsRoomDatabase
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import standin.LocalInternet
import unnamed.BookmarkManager
import unnamed.NewsCacheStore
import unnamed.NewsInterestTracker
import unnamed.NewsItem
import unnamed.RssRepository

/** The app keeps its repositories and databases in statics; each test starts with fresh ones. */
internal fun freshAppSingletons() {
    listOf(
        RssRepository::class.java to "instance", NewsCacheStore::class.java to "instance",
        NewsRoomDatabase::class.java to "INSTANCE", NewsInterestTracker::class.java to "instance",
        BookDatabase::class.java to "INSTANCE", BooksRepository::class.java to "instance",
    ).forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
}

/** Runs the main looper until [done] holds, for at most 10 s (feeds are fetched on IO threads). */
internal fun waitForIo(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(30)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not reached in 10 s", done())
}

/** A feed-service page: each article is (title, link, extra JSON fields); the language is the request's. */
internal fun feedPage(req: LocalInternet.Request, vararg articles: Triple<String, String, String>) =
    LocalInternet.Response(200, JSONObject().put("articles", JSONArray(articles.map { (t, u, extra) ->
        JSONObject("{$extra}").put("t", t).put("u", u).put("d", "About $t").put("l", req.query["lang"])
    })).toString(), "application/json")

/**
 * Starts MainActivity as the system does, after the manifest's androidx.startup provider
 * (WorkManager), which Robolectric does not install.
 */
internal fun openMain(intent: Intent): MainActivity {
    installStartupProvider()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
}

/** The bound view of a list row, scrolled into view. */
internal fun RecyclerView.shownRow(position: Int): View {
    shadowOf(Looper.getMainLooper()).idle()
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
    return findViewHolderForAdapterPosition(position)!!.itemView
}

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class NewsTest {

    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LocalInternet.start()
        freshAppSingletons()
    }

    private fun rss(req: LocalInternet.Request): LocalInternet.Response {
        val feed = "https://${req.host}/story${req.path.hashCode()}"
        return LocalInternet.Response(200, """
        <?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel><title>${req.host}</title>
        <item><title>Headline from ${req.host}</title><link>$feed-1</link><description>Report</description>
          <media:content url="https://img.example/shared.jpg" type="image/jpeg"/></item>
        <item><title>Second from ${req.host}</title><link>$feed-2</link><description>Report</description>
          <media:content url="$feed-photo.jpg" type="image/jpeg"/></item>
        </channel></rss>""".trim(), "application/rss+xml")
    }

    private val serviceFeed: (LocalInternet.Request) -> LocalInternet.Response = { req ->
        if (req.host == "feed-service.example") feedPage(req,
            Triple("Match highlights", "https://www.youtube.com/watch?v=vid1", "vid:'vid1',s:'SportsTube',c:'sports'"),
            Triple("Match highlights", "https://paper.example/match", "s:'Paper',c:'sports'"),
            Triple("Quake hits coast", "https://daily.example/quake", "s:'Daily',c:'world',tr:2,as:['Herald','daily','','Gazette','Herald']"),
            Triple("New phone launched", "https://gazette.example/phone", "s:'Gazette',c:'technology'"))
        else LocalInternet.Response(404, "none")
    }

    /** Requests answered in this test. */
    private val asked = java.util.concurrent.CopyOnWriteArrayList<LocalInternet.Request>()

    private fun serve(answer: (LocalInternet.Request) -> LocalInternet.Response) {
        LocalInternet.handler = { asked += it; answer(it) }
    }

    private fun start(intent: Intent = Intent(ctx, MainActivity::class.java)) = openMain(intent)

    private fun MainActivity.home() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    private fun HomeFragment.news(): List<NewsItem> =
        ((binding.recyclerNews.adapter as ConcatAdapter).adapters[1] as HomeFragment.NewsAdapter).currentList

    private fun NewsFeatureFragment.rows() = (binding.recyclerView.adapter as NewsFeatureFragment.NewsAdapter).currentList

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    // Job 7.1: the feed service is down, so the home feed comes from the RSS sources.
    @Test
    fun homeFeedFallsBackToRssSourcesInTheNewsLanguage() {
        serve { req -> if (req.host.endsWith(".example")) LocalInternet.Response(503, "down") else rss(req) }
        val home = start().home()
        waitForIo { home.news().size >= 20 }

        val items = home.news()
        // Articles go to the list (not the video carousel), two per feed, from English sources only
        assertEquals(items.size, items.map { it.url }.toSet().size)
        assertTrue(items.all { it.title.endsWith(" from " + Uri.parse(it.url).host) })
        assertTrue(items.none { item -> item.source.any { it.code in 0x0900..0x097F } })
        // The picture every feed repeats is dropped; each feed's own picture is kept
        assertTrue(items.filter { it.title.startsWith("Headline") }.all { it.imageUrl == null })
        val own = items.filter { it.title.startsWith("Second") }
        assertTrue(own.count { it.imageUrl == it.url.removeSuffix("-2") + "-photo.jpg" } > own.size / 2)
        // The fetch is cached for the next start
        waitForIo { runBlocking(Dispatchers.IO) { NewsRoomDatabase.getInstance(ctx).newsDao().getNewsCount() } > 0 }
    }

    // Job 7.1 rules on the feed-service path: videos in the carousel, a news item that repeats a
    // video title dropped, trending badge and "also covered by" without the item's own source.
    @Test
    fun homeFeedFromServiceSplitsVideosAndShowsBadgesAndOtherSources() {
        serve(serviceFeed)
        val home = start().home()
        waitForIo { home.news().isNotEmpty() }

        assertEquals(listOf("Quake hits coast", "New phone launched"), home.news().map { it.title })
        val recycler = home.binding.recyclerNews
        assertEquals("1 videos", recycler.shownRow(0).text(R.id.txt_video_count))
        val quake = recycler.shownRow(1)
        assertEquals("Also covered by Herald, Gazette", quake.text(R.id.alt_sources_line))
        assertEquals("🔴 Breaking", quake.text(R.id.trending_badge))
        assertEquals(View.GONE, recycler.shownRow(2).findViewById<View>(R.id.trending_badge).visibility)
        assertTrue(asked.any { it.host == "feed-service.example" && it.query["lang"] == "en" && it.query["p"] == "1" })
    }

    // Job 7.2 (home): tapping an article opens it in a new tab.
    @Test
    fun tappingAnArticleOpensItInANewTab() {
        serve(serviceFeed)
        val main = start()
        val home = main.home()
        waitForIo { home.news().isNotEmpty() }

        home.binding.recyclerNews.shownRow(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("https://daily.example/quake", shadowOf(main.findCurrentWebFragment()!!.webView).lastLoadedUrl)
    }

    // Job 7.3: share sends title and link through the chooser; save adds a bookmark.
    @Test
    fun shareAndSaveAnArticle() {
        serve(serviceFeed)
        val main = start()
        val home = main.home()
        waitForIo { home.news().isNotEmpty() }
        val row = home.binding.recyclerNews.shownRow(1)

        row.findViewById<View>(R.id.share_button).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Quake hits coast\n\nhttps://daily.example/quake", send.getStringExtra(Intent.EXTRA_TEXT))

        row.findViewById<View>(R.id.save_btn).performClick()
        assertEquals(listOf("https://daily.example/quake"), BookmarkManager.getInstance().getBookmarks(ctx).map { it.bookmarkUrl })
    }

    // Job 7.4: the settings sheet saves the language and reloads in it; a category chip narrows the feed.
    @Test
    fun newsSettingsSheetChangesLanguageAndCategory() {
        serve(serviceFeed)
        val home = start().home()
        waitForIo { home.news().isNotEmpty() }

        home.binding.btnNewsSettings.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.btn_lang_hindi).performClick()
        waitForIo { asked.any { it.host == "feed-service.example" && it.query["lang"] == "hi" } }
        assertEquals("hi", ctx.getSharedPreferences("news_settings", Context.MODE_PRIVATE).getString("news_language", null))

        val chips = sheet.findViewById<ChipGroup>(R.id.chip_group_settings)
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.single { it.tag == "technology" }.performClick()
        waitForIo { home.news().map { it.title } == listOf("New phone launched") }
        assertEquals("Tech", home.binding.txtActiveCategory.text.toString())
    }

    // Job 7.4 (settings screen): the News Language and Favorite News Topics rows store the choice.
    @Test
    fun settingsScreenStoresNewsLanguageAndFavouriteTopics() {
        serve { LocalInternet.Response(404, "none") }
        val list = start(Intent(ctx, MainActivity::class.java).putExtra("OPEN_SETTINGS_PRIVACY", true)).findViewById<RecyclerView>(R.id.recycler_view)
        fun row(title: String): View {
            list.measure(0, 0); list.layout(0, 0, 1000, 20000)
            return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.setting_title)?.text == title }
        }
        val newsSettings = ctx.getSharedPreferences("news_settings", Context.MODE_PRIVATE)

        row("News Language").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("hi", newsSettings.getString("news_language", null))

        row("Favorite News Topics").performClick()
        val topics = ShadowDialog.getLatestDialog() as AlertDialog
        topics.listView.performItemClick(null, 4, 4)
        topics.listView.performItemClick(null, 1, 1)
        topics.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sports,science", newsSettings.getString("favorite_categories", null))
    }

    // Job 7.5: OPEN_NEWS_TAB without news_url opens the paged screen; an ad row follows every fifth
    // article (the stand-in loads no ad), and scrolling to the end asks for the next page.
    @Test
    fun pagedNewsScreenWithAdRowsLoadsTheNextPage() {
        serve { req ->
            val page = req.query["p"]
            if (req.host == "feed-service.example" && page in setOf("1", "2"))
                feedPage(req, *Array(6) { Triple("Page $page story $it", "https://paper.example/$page/$it", "s:'Paper',c:'india'") })
            else LocalInternet.Response(404, "none")
        }
        val main = start(Intent(ctx, MainActivity::class.java).putExtra("OPEN_NEWS_TAB", true))
        val screen = main.supportFragmentManager.fragments.filterIsInstance<NewsFeatureFragment>().single()
        waitForIo { screen.rows().size >= 7 }

        val recycler = screen.binding.recyclerView
        recycler.shownRow(6)
        waitForIo { screen.rows().size == 14 && !screen.isLoading }
        assertEquals("Page 2 story 5", screen.newsList.last().title)
        val rows = screen.rows()
        assertEquals(listOf(5, 11), rows.indices.filter { rows[it].id.startsWith("ad_") })
        assertEquals("", recycler.shownRow(5).findViewById<TextView>(R.id.ad_headline).text.toString())
    }

    // Job 7.2 (paged screen): a video opens the YouTube app; an article opens a tab and is recorded
    // as read and as an interest.
    @Test
    fun pagedScreenOpensVideosInYouTubeAndArticlesInATab() {
        serve(serviceFeed)
        val main = start(Intent(ctx, MainActivity::class.java).putExtra("OPEN_NEWS_TAB", true))
        val screen = main.supportFragmentManager.fragments.filterIsInstance<NewsFeatureFragment>().single()
        waitForIo { screen.rows().size == 4 && !screen.isLoading }
        val recycler = screen.binding.recyclerView

        // The rows come from the network or from the cache that the home feed beneath has just
        // filled, so their order varies; the start's notification permission request is started too.
        recycler.shownRow(screen.rows().indexOfFirst { it.videoId == "vid1" }).performClick()
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.any { it.data == Uri.parse("vnd.youtube:vid1") })

        recycler.shownRow(screen.rows().indexOfFirst { it.url == "https://daily.example/quake" }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://daily.example/quake", shadowOf(main.findCurrentWebFragment()!!.webView).lastLoadedUrl)
        waitForIo { "https://daily.example/quake" in runBlocking(Dispatchers.IO) { NewsRoomDatabase.getInstance(ctx).newsDao().getReadArticleLinks() } }
        assertEquals(1f, ctx.getSharedPreferences("news_interests", Context.MODE_PRIVATE).getFloat("src_Daily", 0f))
    }

    // Job 7.6: the prefetch at start warms a stale cache (here with the books screen shown, so the
    // home feed does not load), and leaves a fresh one alone.
    @Test
    fun startupPrefetchWarmsOnlyAStaleCache() {
        serve(serviceFeed)
        val books = Intent(ctx, MainActivity::class.java).putExtra("OPEN_BOOKS_TAB", true)
        start(books)
        waitForIo { ctx.getSharedPreferences("news_cache", Context.MODE_PRIVATE).getLong("last_update", 0) > 0 }
        assertEquals(4, runBlocking(Dispatchers.IO) { NewsRoomDatabase.getInstance(ctx).newsDao().getNewsCount() })

        asked.clear()
        start(books)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(asked.none { it.host == "feed-service.example" && it.query["cat"] == "all" })
    }
}
