/*
 * Waits 300 ms, fetches suggestions for a non-blank query on the IO dispatcher, and hands any
 * suggestions found to the fragment's adapter.
 */
package unnamed

import com.app.chromux.SearchOverlayFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun searchSuggestionsTask(query: String, fragment: SearchOverlayFragment) {
            delay(300)
            
            val suggestions = if (query.isNotBlank()) {
                withContext(Dispatchers.IO) {
                    SearchSuggestionFetcher(query).fetch()
                }
            } else {
                emptyList()
            }

            // An empty result, including the one from a blank query, leaves the adapter showing
            // its previous list.
            if (suggestions.isNotEmpty()) {
                fragment.suggestionAdapter.submitList(suggestions)
            }
        }
