/*
 * Sends a shopping query to the view model's chat endpoint and turns the reply into a display
 * message plus scored products. Every outcome, including HTTP errors and caught exceptions, yields
 * a pair, so callers get a message instead of an exception.
 */
package unnamed

import android.util.Log

import com.app.chromux.store.model.Product

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

suspend fun chatRequest(viewModel: AiStoreViewModel, query: String): Pair<String, List<Product>> {
    try {
        // Clears any shown product detail before the request starts.
        viewModel.errorMessage.postValue(null)
        val connection = URL(viewModel.chatUrl).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.connectTimeout = 30000
        connection.readTimeout = 60000
        connection.doOutput = true
        val requestObject = JSONObject()
        requestObject.put("query", query)
        // The history array is always sent empty, so each query stands alone.
        requestObject.put("history", JSONArray())
        val body = requestObject.toString()
        connection.getOutputStream().use { it.write(body.toByteArray(Charsets.UTF_8)) }
        return if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            val stream = connection.getInputStream()
            val response = try { stream.bufferedReader().use { it.readText() } } finally { connection.disconnect() }
            val json = JSONObject(response)
            val message = json.optString("message", "Yeh lo kuch suggestions! \ud83d\udd25")
            val fixed = AiStoreViewModel.fixMojibake(message)
            val products = AiStoreViewModel.parseProducts(json.optJSONArray("products"), "Store")
            // Each parsed product is scored against the original query before the pair is
            // returned.
            for (product in products) {
                viewModel.computeDealScore(product, query)
            }
            Pair(fixed, products)
        } else {
            // Any status other than 200 gives a fixed retry message and no products.
            Pair("Oops! Kuch problem ho gaya. Phir se try karo \ud83d\ude4f", emptyList<Product>())
        }
    } catch (e: Exception) {
        Log.e("AiStoreViewModel", "Chat API failed", e)
        return Pair("Network error! Connection check karo aur phir try karo \ud83d\udcf6", emptyList<Product>())
    }
}
