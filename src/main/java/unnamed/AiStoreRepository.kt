/*
 * The two product sources of a store chat search, both run on the IO dispatcher:
 * getProductsFromAI asks the chat API for products matching the query (chatRequest), and
 * getProducts returns the products of the trending feeds, shown as a fallback when the chat API
 * finds none.
 */
package unnamed

import com.app.chromux.store.model.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiStoreRepository(private val viewModel: AiStoreViewModel) {

    suspend fun getProducts(): List<Product> =
        withContext(Dispatchers.IO) { viewModel.loadTrendingFeed().flatMap { it.products } }

    suspend fun getProductsFromAI(query: String): List<Product> =
        withContext(Dispatchers.IO) { chatRequest(viewModel, query).second }
}
