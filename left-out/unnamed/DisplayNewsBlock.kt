/*
 * Interleaves videos into a fetched news list, stores it, refreshes the UI and hides the shimmer,
 * but only while the view exists and the given job is still the current load.
 */
package unnamed

import android.view.View
import com.app.chromux.HomeFragment
import kotlinx.coroutines.Job

private suspend fun HomeFragment.DisplayNewsBlock(job: Job, list: List<NewsItem>) {
    if (_binding != null && newsLoadJob == job) {
        val videoList = list.filter { !it.videoId.isNullOrEmpty() }
        val normalNews = list.filter { it.videoId.isNullOrEmpty() }
        val finalList = mutableListOf<NewsItem>()

        // Insert one video after every fifth regular news item
        var videoIdx = 0
        normalNews.forEachIndexed { index, item ->
            finalList.add(item)
            // With 12 regular items and 3 videos, videos land after items 5 and 10; the third
            // stays out of finalList but is kept in videoList.
            if ((index + 1) % 5 == 0 && videoIdx < videoList.size) {
                finalList.add(videoList[videoIdx])
                videoIdx++
            }
        }

        this.videoList = videoList
        newsList = finalList
        updateNewsUI()
        binding.shimmerLayout.stopShimmer()
        binding.shimmerLayout.visibility = View.GONE
    }
}
