/*
 * Loads news for the fragment's current category and shows it on the main thread. A plain load
 * first shows stored feeds filtered by UpdateNewsList and stops if any remain. Otherwise items
 * come from RefreshTask on forced or silent refreshes, or from the repository cache, and videos
 * are mixed in among text items. ClearLoadingBlock runs from the finally block.
 */
package unnamed

import android.util.Log
import com.app.chromux.HomeFragment
import com.app.chromux.news.model.RssItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

suspend fun loadNews(homeFragment: HomeFragment, forceRefresh: Boolean, isSilentRefresh: Boolean)
{
    // Captured once so every UI block receives the job running this load.
    val newsJob = kotlin.coroutines.coroutineContext[Job]
    try {
        val category = homeFragment.mapCategory(homeFragment.currentCategory)

        // Show stored news first; only fall through to loading when there is nothing to show
        if (!forceRefresh && !isSilentRefresh) {
            val savedItems = homeFragment.repository?.fetchAllFeeds() ?: emptyList()
            val cachedNews = withContext(Dispatchers.Default) {
                UpdateNewsList(category, savedItems, homeFragment)
            }
            if (cachedNews.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    ShowCachedNewsBlock(homeFragment, newsJob, cachedNews)
                }
                return
            }
        }

        val repo = homeFragment.repository

        // Reached only when stored feeds gave nothing: this skips reloading if the fragment
        // already has news and the cache is fresh or there is no repository.
        if (!forceRefresh && !isSilentRefresh && homeFragment.newsList.isNotEmpty() && repo?.isCacheFresh() != false) {
            return
        }

        var baseItems: List<RssItem> = emptyList()
        // With no repository, baseItems stays empty and an empty list is still shown.
        if(forceRefresh || isSilentRefresh)
        {
            if (repo != null) {
                baseItems = withContext(Dispatchers.IO) {
                    RefreshTask(repo, category)
                } ?: emptyList()
            }
        }
        else
        {
            if (repo != null) {
                baseItems = withContext(Dispatchers.IO) {
                    repo.getCachedItems(category)
                } ?: emptyList()
            }
        }

        val rssItems: List<RssItem> = baseItems
        val newsItems = rssItems.map { homeFragment.toNewsItem(it) }.filter { it.title.isNotBlank() }

        val videoNews = newsItems.filter { !it.videoId.isNullOrEmpty() }
        val textNews = newsItems.filter { it.videoId.isNullOrEmpty() }

        // Insert one video item after every fifth text item
        val insertPeriod = 5
        val mixedList = mutableListOf<NewsItem>()
        var videoIndex = 0

        for (i in textNews.indices) {
            mixedList.add(textNews[i])
            // For example, 12 text items and 3 videos give text 1–5, a video, text 6–10, a video,
            // then text 11–12, so the third video never enters mixedList.
            if ((i + 1) % insertPeriod == 0 && videoIndex < videoNews.size) {
                mixedList.add(videoNews[videoIndex])
                videoIndex++
            }
        }

        withContext(Dispatchers.Main) {
            ShowNewsBlock(homeFragment, newsJob, videoNews, mixedList)
        }
    }
    catch (e: Exception) {
        // Cancellation is not reported as an error.
        if (e !is CancellationException) {
            Log.e("HomeFragment", "Error loading news", e)
            withContext(Dispatchers.Main) {
                ShowNewsErrorBlock(homeFragment, newsJob)
            }
        }
    }
    finally
    {
       // Runs after success, early returns and failures alike.
       withContext(Dispatchers.Main)
       {
          ClearLoadingBlock(homeFragment, newsJob)
       }
    }
}
