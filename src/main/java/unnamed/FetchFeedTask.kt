/*
 * Runs a FeedFetcher for one source on the IO dispatcher and returns its result.
 */
package unnamed

import com.app.chromux.news.model.FeedSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchFeedTask(
    private val repository: RssRepository,
    private val source: FeedSource
) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) { repository.FeedFetcher(source) }
}
