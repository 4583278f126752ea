/*
 * Holds the store screen's observable state and turns products into JSON in two places: a cache of
 * the shown feeds and a capped recently-viewed list. Refresh raises the busy flag, writes the
 * current feeds to the cache and clears the flag inside a coroutine from ViewModelScopes. Chat
 * reload walks every product of every feed, writes a deal score into each one in place, then sets
 * the feeds value again. The companion parses JSON arrays into Product objects and passes each
 * text field through a fixed table of string replacements first.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.app.chromux.store.model.PlatformFeed
import com.app.chromux.store.model.Product
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class AiStoreViewModel : ViewModelBase() {

    // ── API URLs ────────────────────────────────────────────────────────────────
    private val trendingUrl = "https://shop-api.example/api/trending"
    private val chatUrl     = "https://shop-api.example/api/chat"

    // ── Observable state ────────────────────────────────────────────────────────
    val isRefreshing       = LiveValue<Boolean>()
    val hasError           = LiveValue<Boolean>()
    val searchQuery        = LiveValue<String>()
    val feeds              = LiveValue<List<PlatformFeed>>(emptyList())
    val isChatOpen         = LiveValue(false)
    val detailState        = LiveValue<Int?>()
    val chatReply          = LiveValue<String?>()
    val isChatBusy         = LiveValue(false)

    /**
     * A plain mutable list that nothing observes; each entry is a map of strings.
     */
    val chatHistory        = mutableListOf<Map<String, String>>()

    private var trendingJob: Job? = null
    private var chatJob: Job?     = null
    private var maxRetries        = 2

    val isChatEnabled = LiveValue(true)

    // ── Refresh trending ────────────────────────────────────────────────────────
    fun refresh(context: Context) {
        // Both flags are set synchronously before the coroutine starts, so observers see the
        // refresh begin even if the launched work runs later.
        isRefreshing.value = true
        hasError.value     = false
        ViewModelScopes.scopeOf(this).launch {
            // Persist the feeds currently shown, then end the refresh
            cacheFeeds(context, feeds.value.orEmpty())
            isRefreshing.value = false
        }
    }

    /**
     * Writes the list as a JSON array of feed objects, each with a products array, under
     * cached_feeds, and the write time in milliseconds under cache_timestamp. Only the fields put
     * here are stored, so description, pros, cons, ratingNumeric and dealScore are not in the
     * cached JSON. An empty list stores "[]". apply() queues the write asynchronously, and any
     * exception while building the JSON is logged and leaves the previous cache as it was.
     */
    private fun cacheFeeds(context: Context, feedsList: List<PlatformFeed>) {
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

    // Re-ranks the current feeds unless a reload is running or chat is disabled
    fun reloadChat() {
        // The busy flag is only set once the coroutine runs, so two calls in a row can both pass
        // this check; the cancel below then stops the earlier job.
        if (isChatBusy.value == true) return
        if (isChatEnabled.value == false) return
        chatJob?.cancel()
        chatJob = ViewModelScopes.scopeOf(this).launch {
            try {
                isChatBusy.value = true
                val current = feeds.value.orEmpty()
                val query = searchQuery.value.orEmpty()
                current.forEach { feed -> feed.products.forEach { computeDealScore(it, query) } }
                // The scores were written into the same Product objects, so this sets the same
                // list back rather than a new one.
                feeds.value = current
            } finally {
                isChatBusy.value = false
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
    private fun computeDealScore(product: Product, query: String = "") {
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
        private fun fixMojibake(text: String): String {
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
        private fun parseProducts(arr: org.json.JSONArray?, defaultPlatform: String): ArrayList<Product> {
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
