/*
 * Holds the store screen's observable state and turns products into JSON in two places: a cache of
 * the trending feeds and a capped recently-viewed list. Refresh raises the busy flag and loads the
 * feeds (cached or fetched, loadStoredFeeds) in viewModelScope. loadNextGridPage loads the next page of
 * grid products (GridPageLoader), and loadAiResponse answers a chat query (AiReplyLoader). The
 * companion parses JSON arrays into Product objects and passes each text field through a fixed
 * table of string replacements first.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.chromux.store.model.ChatMessage
import com.app.chromux.store.model.PlatformFeed
import com.app.chromux.store.model.Product
import com.app.chromux.store.model.SearchFilters
import com.app.chromux.store.model.SortOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class AiStoreViewModel : ViewModel() {

    // ── API URLs ────────────────────────────────────────────────────────────────
    internal val trendingUrl = "https://shop-api.example/api/trending"
    internal val chatUrl     = "https://shop-api.example/api/chat"

    // ── Observable state ────────────────────────────────────────────────────────
    val isRefreshing       = MutableLiveData<Boolean>()
    val hasError           = MutableLiveData<Boolean>()
    val searchQuery        = MutableLiveData<String>()
    /** The chat transcript shown in chat mode. */
    val feeds              = MutableLiveData<List<ChatMessage>>(emptyList())
    /** The trending platform feeds shown as carousels in grid mode. */
    val platformFeeds      = MutableLiveData<List<PlatformFeed>>(emptyList())
    val isChatOpen         = MutableLiveData(false)
    /** The last load error message, or null. */
    val errorMessage       = MutableLiveData<String?>()
    val chatReply          = MutableLiveData<List<Product>?>()
    /** Each page of grid products loaded by loadNextGridPage. */
    val gridProducts       = MutableLiveData<List<Product>>()
    /** True while a grid page loads. */
    val isGridPageLoading  = MutableLiveData(false)
    /** Shows the loading shimmer while feeds load with none shown yet. */
    val showShimmer        = MutableLiveData(false)

    /**
     * A plain mutable list that nothing observes; feeds publishes copies of it.
     */
    val chatHistory        = mutableListOf<ChatMessage>()

    /** The product sources of a chat search. */
    val repository         = AiStoreRepository(this)

    var trendingJob: Job? = null
    private var gridPageJob: Job? = null
    /** The next grid page to load. */
    var nextGridPage              = 2

    /** False once the server has no more grid pages. */
    val hasMoreGridPages = MutableLiveData(true)

    /** The search filters set in FilterBottomSheet. */
    var searchFilters = SearchFilters()

    /**
     * Keeps the products inside searchFilters' price range (an unknown price of 0 passes), brands,
     * platforms and minimum rating, then sorts them by its sort option; RELEVANCE and POPULARITY
     * keep the server's order.
     */
    fun applyFilters(products: List<Product>): List<Product> {
        val filters = searchFilters
        val kept = products.filter { p ->
            (p.priceNumeric == 0 || p.priceNumeric in filters.minPrice..filters.maxPrice) &&
                (filters.brands.isEmpty() || p.brand in filters.brands) &&
                (filters.platforms.isEmpty() || p.platform in filters.platforms) &&
                p.ratingNumeric >= filters.minRating
        }
        return when (filters.sortBy) {
            SortOption.PRICE_LOW -> kept.sortedBy { it.priceNumeric }
            SortOption.PRICE_HIGH -> kept.sortedByDescending { it.priceNumeric }
            SortOption.RATING -> kept.sortedByDescending { it.ratingNumeric }
            else -> kept
        }
    }

    /** The products shown so far, in the feeds and in the chat, for the filter choices. */
    fun knownProducts(): List<Product> =
        platformFeeds.value.orEmpty().flatMap { it.products } + chatHistory.flatMap { it.products }

    // ── Refresh trending ────────────────────────────────────────────────────────
    fun refresh(context: Context) {
        // Both flags are set synchronously before the coroutine starts, so observers see the
        // refresh begin even if the launched work runs later.
        isRefreshing.value = true
        hasError.value     = false
        showShimmer.value = platformFeeds.value.isNullOrEmpty()
        viewModelScope.launch {
            // Shows the cached feeds, or fetches and caches the trending feeds; loadStoredFeeds
            // ends the refresh
            loadStoredFeeds(context)
            showShimmer.value = false
        }
    }

    /** Fetches the trending feeds (blocking; call off the main thread). */
    fun loadTrendingFeed(): List<PlatformFeed> = TrendingFeedLoader(this).load()

    /** Answers a chat query with the chat API's reply, appended to chatHistory. */
    suspend fun loadAiResponse(prompt: String) = AiReplyLoader(this, prompt).load()

    /**
     * Writes the list as a JSON array of feed objects, each with a products array, under
     * cached_feeds, and the write time in milliseconds under cache_timestamp. Only the fields put
     * here are stored, so description, pros, cons, ratingNumeric and dealScore are not in the
     * cached JSON. An empty list stores "[]". apply() queues the write asynchronously, and any
     * exception while building the JSON is logged and leaves the previous cache as it was.
     */
    internal fun cacheFeeds(context: Context, feedsList: List<PlatformFeed>) {
        try {
            val prefs = context.getSharedPreferences("ai_store_cache", Context.MODE_PRIVATE)
            val respArray = JSONArray()
            feedsList.forEach { f ->
                val fObj = JSONObject().apply {
                    put("title", f.title)
                    put("platform", f.platform)
                    put("emoji", f.emoji)
                    val arr = JSONArray()
                    f.products.forEach { p ->
                        arr.put(JSONObject().apply {
                            put("title", p.title)
                            put("price", p.price)
                            put("url", p.url)
                            put("platform", p.platform)
                            put("rating", p.rating)
                            put("imageUrl", p.imageUrl)
                            put("priceNumeric", p.priceNumeric)
                            put("discount", p.discount)
                            put("brand", p.brand)
                        })
                    }
                    put("products", arr)
                }
                respArray.put(fObj)
            }
            prefs.edit()
                .putString("cached_feeds", respArray.toString())
                .putLong("cache_timestamp", System.currentTimeMillis())
                .apply()
        } catch (e: Exception) {
            Log.e("AiStoreViewModel", "Failed to cache feeds", e)
        }
    }

    // Loads the next grid page unless a load is running or the server has no more pages
    fun loadNextGridPage() {
        // The busy flag is only set once the coroutine runs, so two calls in a row can both pass
        // this check; the cancel below then stops the earlier job.
        if (isGridPageLoading.value == true) return
        if (hasMoreGridPages.value == false) return
        gridPageJob?.cancel()
        gridPageJob = viewModelScope.launch {
            try {
                isGridPageLoading.value = true
                // Posts the page to gridProducts and moves nextGridPage to the next page.
                withContext(Dispatchers.IO) { GridPageLoader(nextGridPage) }
            } finally {
                isGridPageLoading.value = false
            }
        }
    }

    /**
     * Adds five parts into dealScore. Rating gives up to 25, discount up to 20, price 15 or 10,
     * query match up to 15 and platform 4 to 10, so the raw sum never exceeds 85. Example: rating
     * 4.2 gives 22, discount "30% off" gives 6 and a known price gives 15. The query "wireless
     * earbuds under 2000" keeps the tokens wireless and earbuds, so a title containing only
     * "wireless" gives 7.5. Platform "Flipkart" gives 10, and the total of 60.5 truncates to 60.
     */
    internal fun computeDealScore(product: Product, query: String = "") {
        var score = 0.0
        
        // 1. Rating component (Max 25 points)
        val r = product.ratingNumeric
        score += when {
            r >= 4.5f -> 25.0
            r >= 4.0f -> 22.0
            r >= 3.5f -> 18.0
            // Below 3.5 the points scale linearly, so 3.0 gives 9.6; zero or negative ratings get
            // the flat 12.
            r > 0f -> (r / 5.0) * 16.0
            else -> 12.0
        }

        // 2. Discount component (Max 20 points)
        if (product.discount.isNotEmpty()) {
            // All digits are kept and joined, so "10-20%" becomes 1020 and hits the 20-point cap.
            // Text with no digits gives 0 points, which is less than the 3 points an empty
            // discount gets.
            val discNumStr = product.discount.replace(Regex("[^0-9]"), "")
            val discNum = discNumStr.toIntOrNull() ?: 0
            score += minOf((discNum.toDouble() / 100.0) * 20.0, 20.0)
        } else {
            score += 3.0
        }

        // 3. Price component (Max 15 points)
        if (product.priceNumeric > 0) {
            score += 15.0
        } else {
            score += 10.0
        }

        // 4. Query Match / Relevancy component (Max 15 points)
        if (query.isNotEmpty()) {
            val lq = query.lowercase()
            // A token must be longer than two characters, not all digits and not one of the listed
            // filler words. Empty tokens from repeated spaces fail the length test. If no token
            // remains, the full 15 points are given, as with an empty query. Matching is a plain
            // substring search in the lowercased title.
            val tokens = lq.split(" ").filter { it.length > 2 && !it.matches(Regex("\\d+")) && it !in listOf("under", "below", "above", "upto", "best", "top", "buy") }
            if (tokens.isNotEmpty()) {
                var matchCount = 0
                val pTitle = product.title.lowercase()
                for (t in tokens) {
                    if (pTitle.contains(t)) matchCount++
                }
                val matchRate = matchCount.toDouble() / tokens.size
                score += matchRate * 15.0
            } else {
                score += 15.0
            }
        } else {
            score += 15.0
        }

        // 5. Platform Weight (Max 10 points)
        score += when (product.platform.lowercase()) {
            "amazon" -> 10.0
            "flipkart" -> 10.0
            "myntra" -> 8.0
            "meesho" -> 6.0
            else -> 4.0
        }

        // toInt truncates toward zero before the value is clamped.
        product.dealScore = maxOf(0, minOf(100, score.toInt()))
    }

    companion object {

        // ── Cache helpers ───────────────────────────────────────────────────────
        fun addRecentlyViewed(context: Context, product: Product) {
            val prefs = context.getSharedPreferences("ai_shopassist_prefs", Context.MODE_PRIVATE)
            val jsonStr = prefs.getString("recently_viewed_json", "[]")
            try {
                val arr = JSONArray(jsonStr)
                // Skip products that are already saved
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    if (obj.getString("url") == product.url) {
                        return // Already in list
                    }
                }
                // Add to front
                val newObj = JSONObject().apply {
                    put("title", product.title)
                    put("price", product.price)
                    put("imageUrl", product.imageUrl)
                    put("url", product.url)
                    put("platform", product.platform)
                    put("rating", product.rating)
                    put("priceNumeric", product.priceNumeric)
                }
                val newArr = JSONArray().also { it.put(newObj) }
                // Keep at most 9 older entries
                for (i in 0 until minOf(arr.length(), 9)) {
                    newArr.put(arr.getJSONObject(i))
                }
                prefs.edit().putString("recently_viewed_json", newArr.toString()).apply()
            } catch (e: Exception) {
            }
        }

        /**
         * Applies a fixed sequence of literal substring replacements. Order matters, because the
         * final pattern also occurs inside an earlier, longer one, which has to be replaced whole
         * first. Empty text returns at once.
         */
        internal fun fixMojibake(text: String): String {
            if (text.isEmpty()) return text
            return text
                .replace("â‚¹", "₹")
                .replace("â\u00AD\u0090", "⭐")
                .replace("âœ…", "✅")
                .replace("â\u009DŒ", "❌")
                .replace("â†’", "→")
                .replace("â€”", "—")
                .replace("â€“", "–")
                .replace("â€¦", "…")
                .replace("â€˜", "‘")
                .replace("â€™", "’")
                .replace("â€œ", "“")
                .replace("â€\u009D", "”")
                .replace("ðŸ”¥", "🔥")
                .replace("ðŸ’°", "💰")
                .replace("ðŸ’¸", "💸")
                .replace("ðŸ’¾", "💾")
                .replace("ðŸ•\u0090", "🕐")
                .replace("ðŸ\u008F·ï¸\u008F", "\uD83C\uDFF7\uFE0F")
                .replace("ðŸŽ§", "🎧")
                .replace("âŒš", "⌚")
                .replace("ðŸ‘Ÿ", "👟")
                .replace("ðŸ‘—", "👗")
                .replace("ðŸ“±", "📱")
                .replace("ðŸ\u008F\u00A0", "🏠")
                .replace("ðŸ’ª", "💪")
                .replace("ðŸŽ’", "🎒")
                .replace("ðŸ”‹", "🔋")
                .replace("ðŸŽ®", "🎮")
                .replace("ðŸ’„", "💄")
                .replace("ðŸŸ\u00A0", "🟠")
                .replace("ðŸ”µ", "🔵")
                .replace("ðŸ©·", "🩷")
                .replace("ðŸŸ£", "🟣")
                .replace("ðŸ”\u008D", "🔍")
                .replace("ï¸\u008F", "\uFE0F")
        }

        /**
         * Returns an empty list for null and skips entries that are not JSON objects. Missing
         * fields take fixed defaults: title "Product Title", price "Check Price", rating "4.0",
         * ratingNumeric 4.0, and the given defaultPlatform for platform.
         */
        internal fun parseProducts(arr: org.json.JSONArray?, defaultPlatform: String): ArrayList<Product> {
            val list = ArrayList<Product>()
            if (arr == null) return list
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { obj ->
                    val priceStr = fixMojibake(obj.optString("price", "Check Price"))
                    var numVal = obj.optInt("priceNumeric", 0)
                    // When priceNumeric is absent or 0 and the price text has a rupee sign, all of
                    // its digits are joined, so "₹1,299" gives 1299. A number too large for Int
                    // gives 0.
                    if (numVal == 0 && priceStr.contains("₹")) {
                        numVal = priceStr.replace(Regex("[^0-9]"), "").toIntOrNull() ?: 0
                    }
                    
                    val prosArr = obj.optJSONArray("pros")
                    val pros = ArrayList<String>()
                    if (prosArr != null) {
                        for (j in 0 until prosArr.length()) {
                            // Items that are missing or null become empty strings.
                            pros.add(fixMojibake(prosArr.optString(j, "")))
                        }
                    }
                    
                    val consArr = obj.optJSONArray("cons")
                    val cons = ArrayList<String>()
                    if (consArr != null) {
                        for (j in 0 until consArr.length()) {
                            cons.add(fixMojibake(consArr.optString(j, "")))
                        }
                    }
                    
                    list.add(
                        Product(
                            title        = fixMojibake(obj.optString("title", "Product Title")),
                            price        = priceStr,
                            url          = obj.optString("url", ""),
                            platform     = fixMojibake(obj.optString("platform", defaultPlatform)),
                            rating       = fixMojibake(obj.optString("rating", "4.0")),
                            imageUrl     = obj.optString("imageUrl", ""),
                            description  = fixMojibake(obj.optString("description", "")),
                            pros         = pros,
                            cons         = cons,
                            discount     = fixMojibake(obj.optString("discount", "")),
                            brand        = fixMojibake(obj.optString("brand", "")),
                            priceNumeric = numVal,
                            ratingNumeric = obj.optDouble("ratingNumeric", 4.0).toFloat()
                        )
                    )
                }
            }
            return list
        }
    }
}
