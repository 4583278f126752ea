/*
 * Applies finished news results to a HomeFragment.
 */
package unnamed

import com.app.chromux.HomeFragment
import kotlinx.coroutines.Job

private fun HomeFragment.applyNewsUpdate(job: Job, videoItems: List<NewsVideoItem>, newsItems: List<RssArticle>) {
    // Drops results once the view is gone or a newer load has started.
    if (_binding == null || newsLoadJob != job) return
    videoList = videoItems
    newsList = newsItems
    updateNewsUI()
}
