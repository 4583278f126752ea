/*
 * Ends a news load: stops the shimmer and shows the list if it has items.
 */
package unnamed

import android.view.View
import com.app.chromux.NewsFeatureFragment
import com.facebook.shimmer.ShimmerFrameLayout
import kotlinx.coroutines.Job

private fun NewsFeatureFragment.finishNewsLoading(job: Job) {
        // Skips a superseded job or a detached fragment.
        if (!isAdded || loadJob != job) return
        isLoading = false
        try {
            val sa = binding.shimmerContainer.root
            (sa as? ShimmerFrameLayout)?.stopShimmer()
            binding.shimmerContainer.root.visibility = View.GONE
            binding.newsRecyclerView.visibility = if (newsList.isNotEmpty()) View.VISIBLE else View.GONE
        } catch (_: Exception) {}
        // Outside the try, so the spinner stops even if the view updates throw.
        binding.swipeRefreshLayout.isRefreshing = false
    
}
