/*
 * Fetches one page of 20 trending products over HTTP, then parses and scores them and publishes
 * them through the view model's gridProducts. hasMoreGridPages takes the server's hasMore flag, and is
 * forced to false on an empty page, a non-200 reply or any exception, so paging can stop.
 */
package unnamed

import android.util.Log
import com.app.chromux.store.model.Product
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

suspend fun AiStoreViewModel.GridPageLoader(page: Int): List<Product> {
    var connection: HttpURLConnection? = null
    return try {
        val url = URL("$trendingUrl?page=$page&page_size=20")
        val conn = url.openConnection() as HttpURLConnection
        connection = conn
        conn.requestMethod = "GET"
        conn.connectTimeout = 10000
        conn.readTimeout = 15000

        val code = conn.responseCode
        if (code == HttpURLConnection.HTTP_OK) {
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            val root = JSONObject(text)

            hasMoreGridPages.postValue(root.optBoolean("hasMore", false))
            val products = AiStoreViewModel.parseProducts(root.optJSONArray("gridProducts"), "Store")

            products.forEach { p -> this.computeDealScore(p) }

            if (products.isNotEmpty()) {
                // Records the next page to request, defaulting to page + 1 when nextPage is
                // absent; it only advances when the page had products.
                nextGridPage = root.optInt("nextPage", page + 1)
                gridProducts.postValue(products)
            } else {
                hasMoreGridPages.postValue(false)
            }

            products
        } else {
            hasMoreGridPages.postValue(false)
            emptyList()
        }
    } catch (e: Exception) {
        android.util.Log.e("AiStoreViewModel", "Grid page $page failed", e)
        hasMoreGridPages.postValue(false)
        emptyList()
    } finally {
        connection?.disconnect()
    }
}
