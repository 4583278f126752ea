/*
 * Downloads a JSON list of trending deals over HTTP, turns each entry of its "deals" array into a
 * Product, and stores the finished list in the shared reference on the main dispatcher. A non-200
 * status, a missing or empty array, or any exception leaves the reference's previous value in
 * place.
 */
package unnamed

import com.app.chromux.HomeFragment
import com.app.chromux.store.model.Product

import java.net.HttpURLConnection
import java.net.URL

import kotlin.io.readText
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun fetchTrendingDeals(fragment: HomeFragment, globalTrendingDeals: Ref.ObjectRef<List<Product>>) {
        try {
            val apiUrl = "https://deals.example/api/trending"
            val jsonStr = run {
                val url = URL(apiUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 10000
                // Only status 200 yields a body; any other code gives null, and the parsing below
                // is skipped.
                try {
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        conn.inputStream.bufferedReader().use { it.readText() }
                    } else null
                } finally {
                    conn.disconnect()
                }
            }
            
            if (jsonStr != null) {
                val jsonObj = JSONObject(jsonStr)
                val dealsArray = jsonObj.optJSONArray("deals")
                // An absent or empty array does not overwrite the reference, so earlier deals stay
                // available.
                if (dealsArray != null && dealsArray.length() > 0) {
                    val fetchedProducts = mutableListOf<Product>()
                    for (i in 0 until dealsArray.length()) {
                        // getJSONObject throws if an entry is not an object, and the catch below
                        // then discards the whole batch.
                        val dealObj = dealsArray.getJSONObject(i)
                        // optString fills each missing field with its fallback, so an entry that
                        // has only a url still yields a product.
                        fetchedProducts.add(
                            Product(
                                title = dealObj.optString("title", "Hot Deal"),
                                price = dealObj.optString("price", "Check site"),
                                url = dealObj.optString("url", ""),
                                platform = dealObj.optString("platform", "Amazon"),
                                rating = dealObj.optString("rating", "4.0"),
                                imageUrl = dealObj.optString("imageUrl", "")
                            )
                        )
                    }
                    // The list is published on the main thread only after the whole array has been
                    // parsed.
                    withContext(Dispatchers.Main) {
                        globalTrendingDeals.element = fetchedProducts
                    }
                }
            }
        } catch (e: Exception) {
            // Parse, timeout and network errors are printed and swallowed, so the caller always
            // sees a normal return.
            e.printStackTrace()
        }
    }
