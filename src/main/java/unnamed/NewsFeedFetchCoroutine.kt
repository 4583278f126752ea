/*
 * Builds a feed request for a category and page, personalised by the interest tracker, and fetches
 * it on the IO dispatcher. An empty first page in a specific category triggers one retry with
 * lang=all, and its result is returned even if empty. Any exception yields an empty list.
 */
package unnamed

import android.util.Log

import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.RssItem

import java.net.URLEncoder
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchNewsFeed(
    category: NewsCategory,
    repository: RssRepository,
    page: Int,
    refresh: Boolean
): List<RssItem> {
    try {
        // ALL maps to the keyword all; other categories use the enum name in lowercase, with
        // Locale.US so case folding does not vary by device locale.
        val keyword = if (category == NewsCategory.ALL) "all" else category.name.lowercase(Locale.US)
        val requestKey = repository.getNewsLanguage()
        // Only the first two characters are sent; for example, en-IN becomes en.
        val langCode = requestKey.take(2)
        val tracker = NewsInterestTracker.getInstance(repository.context)
        val boostCats = tracker.getTopCategories()
        val preferredSources = tracker.getTopSources()

        var newsApiUrl = "https://feed-service.example/api/feed?cat=$keyword&p=$page&lang=$langCode"
        if (boostCats.isNotEmpty()) newsApiUrl += "&boost=$boostCats"
        // Sources are URL-encoded, while the boost value is appended as is.
        if (preferredSources.isNotEmpty()) newsApiUrl += "&psrc=${URLEncoder.encode(preferredSources, "UTF-8")}"
        // The timestamp makes every refresh URL distinct.
        if (refresh) newsApiUrl += "&refresh=${System.currentTimeMillis()}"

        val primaryItems = withContext(Dispatchers.IO) {
            repository.fetchServerFeed(newsApiUrl, refresh)
        }

        // Nothing in the preferred language: retry the first page across all languages
        if (primaryItems.isEmpty() && langCode != "all" && category != NewsCategory.ALL && page == 1) {
            var fallbackUrl = "https://feed-service.example/api/feed?cat=$keyword&p=$page&lang=all"
            if (boostCats.isNotEmpty()) fallbackUrl += "&boost=$boostCats"
            if (refresh) fallbackUrl += "&refresh=${System.currentTimeMillis()}"
            val fallbackItems = withContext(Dispatchers.IO) {
                repository.fetchServerFeed(fallbackUrl, refresh)
            }
            return fallbackItems
        }
        return primaryItems
    } catch (e: Exception) {
        Log.e("RssRepository", "Server fetch setup failed: ${e.message}")
        return emptyList()
    }
}
