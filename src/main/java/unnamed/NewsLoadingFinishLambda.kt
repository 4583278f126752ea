/*
 * Ends a news load: stops the shimmer and shows the list if it has items.
 */
package unnamed

import android.view.View
import com.app.chromux.NewsFeatureFragment
import com.facebook.shimmer.ShimmerFrameLayout
import kotlinx.coroutines.Job

internal fun NewsFeatureFragment.finishNewsLoading(job: Job?) {
        // Skips a superseded job or a detached fragment.
        if (!isAdded || loadJob != job) return
        isLoading = false
        try {
            val sa = binding.shimmerView.root
            (sa as? ShimmerFrameLayout)?.stopShimmer()
            binding.shimmerView.root.visibility = View.GONE
            binding.recyclerView.visibility = if (newsList.isNotEmpty()) View.VISIBLE else View.GONE
        } catch (_: Exception) {}
        // Outside the try, so the spinner stops even if the view updates throw.
        binding.swipeRefresh.isRefreshing = false
    
}
