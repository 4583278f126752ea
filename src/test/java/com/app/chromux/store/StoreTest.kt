/*
 * The AI store: AiStoreFragment opened from the home shortcut, its trending
 * feeds and grid pages and its chat search (shop-api.example, answered by LocalInternet), the
 * filter sheet, the product sheet with Buy and Save, the saved-deals sheet, swipe deals, and the
 * home deals row.
 */
package com.app.chromux.store

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.MainActivity
import com.app.chromux.R
import com.app.chromux.settle
import com.app.chromux.shownUrl
import com.app.chromux.startMain
import com.app.chromux.waitUntil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.LocalInternet
import unnamed.SavedDealsManager

/**
 * Every test reaches the store through openStore, which waits for the trending product, and drives
 * the fake server by flipping the trendingUp and chatFinds flags mid-test.
 */
@RunWith(RobolectricTestRunner::class)
class StoreTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * When false, shopApi answers a trending request that has no page parameter with an empty
     * feeds list, so the screen can only show what the app kept earlier.
     */
    private var trendingUp = true
    /**
     * When false, chat answers carry an empty products array and only the "Nothing found for
     * <query>" message.
     */
    private var chatFinds = true

    /**
     * Clearing the request log after start lets each test count only its own requests, and every
     * host then goes to shopApi unless a test swaps the handler.
     */
    @Before
    fun setUp() {
        LocalInternet.start()
        LocalInternet.requests.clear()
        LocalInternet.handler = ::shopApi
    }

    /**
     * Every fake product gets the same rating, so only title, url, platform and price vary between
     * cards.
     */
    private fun product(title: String, url: String, platform: String, price: String) =
        JSONObject().put("title", title).put("url", url).put("platform", platform).put("price", price).put("rating", "4.1")

    /** shop-api.example: the trending feeds, grid page n, and chat answers made from the query. */
    private fun shopApi(req: LocalInternet.Request): LocalInternet.Response {
        val json = when {
            // Requests to other hosts get an empty 404.
            req.host != "shop-api.example" -> return LocalInternet.Response(404, "")
            req.path.startsWith("/api/chat") -> {
                // The query is read from the JSON body of the POST, so the chat answer echoes
                // exactly what the app sent.
                val query = JSONObject(String(req.body)).getString("query")
                // Builds three products from the query: for "earbuds" they are "earbuds #1" to
                // "earbuds #3", priced ₹199, ₹299 and ₹399.
                val found = if (chatFinds) (1..3).map { product("$query #$it", "https://www.flipkart.com/p/$it", "Flipkart", "₹${it}99") } else emptyList()
                // The message is sent even when products are found, so the reply text only shows
                // on screen if the app falls back to it.
                JSONObject().put("message", "Nothing found for $query").put("products", JSONArray(found))
            }
            // Any request with a page parameter gets one grid product named after that page, so
            // page 2 gives "Pick 2-1", and hasMore is false.
            req.query["page"] != null -> JSONObject().put("hasMore", false).put("gridProducts",
                JSONArray().put(product("Pick ${req.query["page"]}-1", "https://www.amazon.in/dp/GRID", "Amazon", "₹499")))
            // A trending request without a page parameter gets one feed, "Top on Amazon", holding
            // the single product "boAt Airdopes 141".
            trendingUp -> JSONObject().put("feeds", JSONArray().put(JSONObject().put("title", "Top on Amazon").put("platform", "Amazon")
                .put("products", JSONArray().put(product("boAt Airdopes 141", "https://www.amazon.in/dp/B0AIRDOPES", "Amazon", "₹1,299")))))
            else -> JSONObject().put("feeds", JSONArray())
        }
        return LocalInternet.Response(200, json.toString(), "application/json")
    }

    /**
     * Collects the text of every TextView under root, depth first, in child order; an EditText is
     * a TextView, so typed search text is included too.
     */
    private fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the list row (the child of a RecyclerView) that shows text. */
    private fun tapRow(root: View, text: String) {
        // Depth-first search for the first TextView whose text equals the wanted string exactly.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Fails the test with a NullPointerException when no view shows the text.
        var row = find(root)!!
        // Climbs to the RecyclerView's direct child, so the click lands on the list row itself
        // rather than the inner TextView.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        settle()
    }

    /**
     * The store is opened from the home shortcut. The cast fails if fragment_container holds any
     * other fragment, and the wait ends once the trending product is on screen.
     */
    private fun openStore(): Pair<MainActivity, AiStoreFragment> {
        val main = startMain().get()
        main.findViewById<View>(R.id.shortcut_ai_store).performClick()
        settle()
        val store = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as AiStoreFragment
        waitUntil { "boAt Airdopes 141" in texts(store.requireView()) }
        return main to store
    }

    /**
     * Types the query and taps send without waiting; callers wait on chat() for the answer.
     */
    private fun search(store: AiStoreFragment, query: String) {
        store.requireView().findViewById<EditText>(R.id.edit_search).setText(query)
        store.requireView().findViewById<View>(R.id.btn_send).performClick()
    }

    /**
     * Reads only the chat list, so feed cards elsewhere in the store are not counted.
     */
    private fun chat(store: AiStoreFragment) = texts(store.requireView().findViewById(R.id.rv_chat))

    private fun openProductSheet(store: AiStoreFragment): View {
        tapRow(store.requireView(), "boAt Airdopes 141")
        // The sheet is looked up by tag in the store's child fragment manager; a different tag or
        // host would make the cast fail.
        return (store.childFragmentManager.findFragmentByTag("ProductDetailsBottomSheet") as ProductDetailsBottomSheet).requireView()
    }

    @Test
    fun storeShowsTheTrendingFeedsThenTheNextGridPageAndCachesTheFeeds() {
        val (_, store) = openStore()
        assertTrue("Top on Amazon" in texts(store.requireView()))
        val feed = store.requireView().findViewById<RecyclerView>(R.id.rv_store_feed)
        // Each retry scrolls to the last item, which may trigger the next grid page, until "Pick
        // 2-1" appears.
        waitUntil { feed.scrollToPosition(feed.adapter!!.itemCount - 1); "Pick 2-1" in texts(feed) }
        // The request is checked by its path with its query string, so both page=2 and
        // page_size=20 must match.
        assertTrue(LocalInternet.requests.any { it.path == "/api/trending?page=2&page_size=20" })
        val cache = app.getSharedPreferences("ai_store_cache", Context.MODE_PRIVATE).getString("cached_feeds", "")!!
        assertTrue(cache.contains("boAt Airdopes 141"))
    }

    @Test
    fun cachedFeedsAreShownWhileTheServerHasNone() {
        openStore()
        trendingUp = false
        val (_, again) = openStore()
        // Across both opens, only one request goes to /api/trending with no query string. The
        // second store still shows a feed title the server no longer sends.
        assertEquals(1, LocalInternet.requests.count { it.host == "shop-api.example" && it.path == "/api/trending" })
        assertTrue("Top on Amazon" in texts(again.requireView()))
    }

    @Test
    fun chatSearchPostsTheQueryAndShowsTheProductsFound() {
        val (_, store) = openStore()
        search(store, "wireless earbuds")
        waitUntil { "wireless earbuds #1" in chat(store) }
        val post = LocalInternet.requests.single { it.path == "/api/chat" }
        assertEquals("POST", post.method)
        val body = JSONObject(String(post.body))
        assertEquals("wireless earbuds", body.getString("query"))
        // An empty history shows that the first query goes out with no earlier chat turns.
        assertEquals(0, body.getJSONArray("history").length())
    }

    @Test
    fun sendButtonStaysInChatModeAndSendsTheNextQuery() {
        val (_, store) = openStore()
        search(store, "earbuds")
        waitUntil { "earbuds #1" in chat(store) }
        // After an answer the send button is still shown, so a second query can be typed and sent.
        assertTrue(store.requireView().findViewById<View>(R.id.btn_send).isShown)
        search(store, "phone")
        waitUntil { "phone #1" in chat(store) }
    }

    @Test
    fun filterSheetDrawsWithTheDefaultPriceRange() {
        val (_, store) = openStore()
        store.requireView().findViewById<View>(R.id.btn_filter).performClick()
        settle()
        val sheet = store.childFragmentManager.findFragmentByTag("FilterBottomSheet") as FilterBottomSheet
        val decor = sheet.requireDialog().window!!.decorView
        // Drawing the dialog's whole view tree onto a bitmap runs its draw code before the
        // slider's values are read.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        assertEquals(listOf(0f, 200000f), sheet.sliderPrice.values)
    }

    @Test
    fun chatFallsBackToTrendingProductsThenToTheReplyText() {
        val (_, store) = openStore()
        chatFinds = false
        search(store, "tablet")
        // With no products in the answer, the chat shows the trending product instead, and exactly
        // once.
        waitUntil { chat(store).count { it == "boAt Airdopes 141" } == 1 }

        // With neither chat products nor trending products, the only thing left to show is the
        // reply message.
        trendingUp = false
        search(store, "phone")
        waitUntil { "Nothing found for phone" in chat(store) }
    }

    @Test
    fun productCardOpensItsDetailsAndBuyOpensTheProductInANewTab() {
        val (main, store) = openStore()
        val sheet = openProductSheet(store)
        assertEquals("boAt Airdopes 141", sheet.findViewById<TextView>(R.id.txt_sheet_title).text.toString())
        assertEquals("₹1,299", sheet.findViewById<TextView>(R.id.txt_sheet_price).text.toString())
        val recent = app.getSharedPreferences("ai_shopassist_prefs", Context.MODE_PRIVATE).getString("recently_viewed_json", "")
        // Opening the sheet stores the product as the first entry of the recently viewed JSON
        // array.
        assertEquals("https://www.amazon.in/dp/B0AIRDOPES", JSONArray(recent).getJSONObject(0).getString("url"))

        sheet.findViewById<View>(R.id.btn_sheet_buy).performClick()
        settle()
        assertEquals("https://www.amazon.in/dp/B0AIRDOPES", main.shownUrl)
    }

    @Test
    fun savedDealIsListedTrackedAndDeleted() {
        val (_, store) = openStore()
        openProductSheet(store).findViewById<View>(R.id.btn_sheet_save).performClick()
        // Saving shows a toast at once; no settle is needed before reading it.
        assertEquals("💾 Deal saved!", ShadowToast.getTextOfLatestToast())

        store.requireView().findViewById<View>(R.id.btn_saved_deals_nav).performClick()
        settle()
        val sheet = (store.childFragmentManager.findFragmentByTag("SavedDealsBottomSheet") as SavedDealsBottomSheet).requireView()
        val list = sheet.findViewById<RecyclerView>(R.id.recycler_saved_deals)
        assertEquals("boAt Airdopes 141", list.getChildAt(0).findViewById<TextView>(R.id.txt_saved_title).text.toString())

        list.getChildAt(0).findViewById<View>(R.id.btn_saved_track).performClick()
        // A fresh SavedDealsManager reads the stored deals, so this checks the persisted tracked
        // flag and not only the row.
        assertTrue(SavedDealsManager(app).getSavedDeals().single().product.isTracked)
        list.getChildAt(0).findViewById<View>(R.id.btn_saved_delete).performClick()
        settle()
        // Deleting the only deal shows the empty-state layout and leaves nothing stored.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.layout_saved_empty).visibility)
        assertEquals(0, SavedDealsManager(app).getSavedDeals().size)
    }

    @Test
    fun swipeDealsSaveTheLikedCardsAndSumUp() {
        val (_, store) = openStore()
        search(store, "earbuds")
        waitUntil { "earbuds #1" in chat(store) }
        store.requireView().findViewById<RecyclerView>(R.id.rv_chat).findViewById<View>(R.id.btn_open_swipe).performClick()
        settle()
        val swipe = (store.childFragmentManager.findFragmentByTag("SwipeDealsFragment") as SwipeDealsFragment).requireView()
        // The three taps cover the three chat products in order: save #1, skip #2, save #3.
        for (button in listOf(R.id.btn_swipe_save, R.id.btn_swipe_skip, R.id.btn_swipe_save)) {
            swipe.findViewById<View>(button).performClick()
            settle(400)
        }
        assertEquals("You saved 2 deals for later.", swipe.findViewById<TextView>(R.id.txt_saved_count).text.toString())
        // Saved deals keep swipe order, and the skipped card is absent.
        assertEquals(listOf("earbuds #1", "earbuds #3"), SavedDealsManager(app).getSavedDeals().map { it.product.title })
    }

    @Test
    fun homeTrendingDealOpensInANewTab() {
        // Replaces the store server with one that answers only deals.example, which feeds the home
        // trending deals row.
        LocalInternet.handler = { req ->
            if (req.host != "deals.example") LocalInternet.Response(404, "")
            else LocalInternet.Response(200, JSONObject().put("deals", JSONArray().put(
                product("Mixer Grinder 750W", "https://www.flipkart.com/p/mixer", "Flipkart", "₹2,499"))).toString(), "application/json")
        }
        val main = startMain().get()
        val row = main.findViewById<RecyclerView>(R.id.recycler_trending_deals)
        waitUntil { "Mixer Grinder 750W" in texts(row) }
        tapRow(row, "Mixer Grinder 750W")
        assertEquals("https://www.flipkart.com/p/mixer", main.shownUrl)
    }
}
