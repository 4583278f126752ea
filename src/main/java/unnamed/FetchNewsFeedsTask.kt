/*
 * Collects news for one category by narrowing the repository's sources, fetching each in parallel
 * on the IO dispatcher, merging, deduplicating, sorting and capping the results, then applying the
 * repository's language filter; any exception yields an empty list.
 */
package unnamed

import android.util.Log
import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.NewsLanguage
import com.app.chromux.news.model.RssItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class FetchNewsFeedsTask(
    private val repository: RssRepository,
    private val category: NewsCategory
) {
    /**
     * Fetches and filters news feeds from all sources for the given category.
     * @param scope Coroutine scope for parallel fetching
     * @return List of filtered and sorted RssItems
     */
    suspend fun fetch(scope: CoroutineScope): List<RssItem> {
        return try {
            var sources = repository.feedSources
            if (category != NewsCategory.ALL) {
                sources = sources.filter { it.category == category }
            }

            val langCode = repository.getNewsLanguage()
            // Language codes are matched in both word and short form; any other code leaves
            // sources unfiltered by language.
            val targetLanguage = when (langCode) {
                "hindi", "hi" -> NewsLanguage.HINDI
                "english", "en" -> NewsLanguage.ENGLISH
                else -> null
            }

            if (targetLanguage != null) {
                val filtered = sources.filter { it.language == targetLanguage }
                // Fall back to all sources when none match the language
                if (filtered.isNotEmpty()) {
                    sources = filtered
                }
            }

            // Only the ALL category caps sources, picking a random 30 so each refresh may query a
            // different subset.
            if (category == NewsCategory.ALL && sources.size > 30) {
                sources = sources.shuffled().take(30)
            }

            val allItems = mutableListOf<RssItem>()

            // All fetches start before any is awaited, so they run concurrently in the given
            // scope.
            val deferredResults = sources.map { source ->
                scope.async(Dispatchers.IO) {
                    FetchFeedTask(repository, source).invoke()
                }
            }

            deferredResults.awaitAll().forEach { items ->
                allItems.addAll(items)
            }

            // Repeated images are cleared, items are ordered newest first by NewsItemComparator
            // with argument 14, and cut to the first 100 before the final language filter.
            val deduplicated = repository.removeRepeatedImages(allItems)
                .sortedWith(NewsItemComparator(14))
                .take(100)

            repository.filterByLanguage(deduplicated)
        } catch (e: Exception) {
            Log.e("RssRepository", "Network fetch error: ${e.message}", e)
            emptyList()
        }
    }
}
