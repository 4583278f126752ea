/*
 * Keeps the saved deals as a Gson JSON list in the ai_shopassist_prefs SharedPreferences, under
 * saved_deals. cachedDeals holds the list last read or written; setting it to null makes the next
 * getSavedDeals read the stored list again. A product is saved once per URL.
 */
package unnamed

import android.content.Context
import com.app.chromux.store.model.Product
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SavedDealsManager(context: Context) {

    private val prefs = context.getSharedPreferences("ai_shopassist_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    var cachedDeals: List<SavedDeal>? = null

    fun getSavedDeals(): List<SavedDeal> {
        cachedDeals?.let { return it }
        val json = prefs.getString(KEY_SAVED_DEALS, null)
        // Unreadable JSON counts as no saved deals.
        val deals: List<SavedDeal> = try {
            json?.let { gson.fromJson<List<SavedDeal>>(it, object : TypeToken<List<SavedDeal>>() {}.type) }
        } catch (e: Exception) {
            null
        } ?: emptyList()
        cachedDeals = deals
        return deals
    }

    fun saveDeals(deals: List<SavedDeal>) {
        val copy = deals.toList()
        prefs.edit().putString(KEY_SAVED_DEALS, gson.toJson(copy)).apply()
        cachedDeals = copy
    }

    /** Adds the product as a new deal unless a deal with the same URL is already saved. */
    fun saveDeal(product: Product) {
        val deals = getSavedDeals()
        if (deals.any { it.product.url == product.url }) return
        saveDeals(deals + SavedDeal(product))
    }

    fun removeDeal(productUrl: String) {
        saveDeals(getSavedDeals().filter { it.product.url != productUrl })
    }

    companion object {
        private const val KEY_SAVED_DEALS = "saved_deals"
    }
}
