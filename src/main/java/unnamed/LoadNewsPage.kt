/*
 * Loads news for the fragment's current category in one of three modes: a plain load, a refresh or
 * category switch, or the next page. A plain load first shows stored items that match the category
 * and language. It stops there when the list already has items and the cache counts as fresh.
 * Otherwise it fetches the current page on the IO dispatcher (RefreshTask for a refresh or category
 * switch, RssRepository.getFeedItems otherwise) and hands the converted items to the merge handler
 * on the main thread. Every UI handler is passed this coroutine's Job, and the finally block always
 * runs the loading-finish handler, including after errors and early returns. The handlers are
 * NewsLoadUpdate, mergeNewsPage, NewsErrorNotifier and finishNewsLoading.
 */
package unnamed

import android.util.Log
import com.app.chromux.NewsFeatureFragment
import com.app.chromux.news.model.NewsCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.loadNewsPage(
    fragment: NewsFeatureFragment,
    refresh: Boolean,
    categorySwitch: Boolean,
    nextPage: Boolean
) {
            // This is null if the scope's context carries no Job, and that null is what the
            // handlers receive.
            val currentJob = coroutineContext[Job]
            try {
                val category = fragment.mapCategory(fragment.currentCategory)
                
                // On a plain load, show the repository's stored news first.
                if (!refresh && !categorySwitch && !nextPage) {
                    val cachedItems = fragment.repository?.readItemStore?.readCache() ?: emptyList()
                    // NewsCategory.ALL keeps every stored item; any other category keeps only
                    // items whose category equals it.
                    val filtered = if (category == NewsCategory.ALL) cachedItems else cachedItems.filter { it.category == category }
                    val targetLang = if (fragment.isHindiLanguage) com.app.chromux.news.model.NewsLanguage.HINDI else com.app.chromux.news.model.NewsLanguage.ENGLISH
                    // Keeps only items in the chosen language, drops items whose converted title
                    // is blank, and orders them newest first by publishedAt.
                    val sorted = filtered.filter { it.language == targetLang }.map { with(fragment) { it.toNewsItem() } }.filter { it.title.isNotBlank() }.sortedByDescending { it.publishedAt }
                    if (sorted.isNotEmpty()) {
                        withContext(Dispatchers.Main) { NewsLoadUpdate(fragment, currentJob, sorted).run() }
                    }
                }

                // The finally block ends the loading state on this early return.
                if (!refresh && !categorySwitch && !nextPage && fragment.newsList.isNotEmpty() && fragment.repository?.isCacheFresh() != false) {
                    // With no repository, null != false holds, so a non-empty list also returns
                    // here.
                    return
                }
                val page = fragment.currentPage
                val newItems = fragment.repository?.let { repo ->
                    withContext(Dispatchers.IO) {
                        // Refresh and category switches both run RefreshTask for the page; a plain load
                        // or next page reads getFeedItems for the page and category.
                        if (refresh || categorySwitch) {
                            RefreshTask(page, repo, category).run()
                        } else {
                            repo.getFeedItems(page, category)
                        }
                    }
                } ?: emptyList()
                // An empty result marks the last page only for next-page requests; in the other
                // modes an empty result is still merged.
                if (newItems.isEmpty() && nextPage) {
                    fragment.isLastPage = true
                }
                val converted = newItems.map { with(fragment) { it.toNewsItem() } }
                    .filter { it.title.isNotBlank() }

                withContext(Dispatchers.Main) { 
                    mergeNewsPage(fragment, currentJob, nextPage, converted)
                }
            } catch (e: Exception) {
                // kotlinx.coroutines cancellation is this same exception type on the JVM, so a
                // cancelled load is neither logged nor shown as an error.
                if (e !is CancellationException) {
                    Log.e("NewsFeatureFragment", "Error loading news", e)
                    withContext(Dispatchers.Main) { fragment.NewsErrorNotifier(currentJob) }
                }
            } finally {
                withContext(Dispatchers.Main) {
                    fragment.finishNewsLoading(currentJob)
                }
            }
}
