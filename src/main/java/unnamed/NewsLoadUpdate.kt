/*
 * Applies fetched news items to the fragment, refreshes its UI and hides the shimmer placeholder.
 */
package unnamed

import android.view.View
import com.app.chromux.NewsFeatureFragment
import com.facebook.shimmer.ShimmerFrameLayout
import kotlinx.coroutines.Job

class NewsLoadUpdate(
    private val fragment: NewsFeatureFragment,
    private val job: Job?,
    private val items: List<NewsItem>
) {
    fun run() {
        // Skips the update if the fragment is detached or a newer load job replaced the one that
        // fetched these items.
        if (!fragment.isAdded || fragment.loadJob != job) return

        fragment.newsList = items
        fragment.updateUI()
        (fragment.binding.shimmerView.root as? ShimmerFrameLayout)?.stopShimmer()
        fragment.binding.shimmerView.root.visibility = View.GONE
    }
}
