/*
 * Records that a news item was opened on the paged news screen: the cached row with the item's
 * link is marked read, so later feeds leave it out (RssRepository.filterReadItems). Launched on the
 * IO dispatcher from NewsFeatureFragment.openNewsItem; without a repository nothing is recorded.
 */
package unnamed

import com.app.chromux.NewsFeatureFragment
import com.app.chromux.news.model.RssItem
import kotlinx.coroutines.CoroutineScope

class RecordNewsOpenTask(
    private val fragment: NewsFeatureFragment,
    private val item: NewsItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val store = fragment.repository?.readItemStore ?: return
        // The list model goes back to the repository's item; markRead only looks at the link.
        store.markRead(
            RssItem(
                title = item.title,
                link = item.url,
                description = item.description,
                imageUrl = item.imageUrl,
                category = fragment.mapCategory(item.category),
                publishDate = item.publishedAt,
                source = item.source,
                videoId = item.videoId,
                trendingLevel = item.trendingLevel,
                altSources = item.altSources
            )
        )
    }
}
