/*
 * Clears isNewsLoading, hides the shimmer and stops the pull-to-refresh indicator, but only while
 * a binding exists and job is still newsLoadJob.
 */
package unnamed

import android.view.View
import com.app.chromux.HomeFragment
import kotlinx.coroutines.Job

// Ends the news loading state unless another load job has replaced this one.
fun hideLoadingState(fragment: HomeFragment, job: Job) {
    if (fragment._binding == null || fragment.newsLoadJob != job) return
    fragment.isNewsLoading = false
    // Exceptions from the shimmer are swallowed, so the refresh indicator is still cleared.
    try {
        fragment.binding.shimmerLayout.stopShimmer()
        fragment.binding.shimmerLayout.visibility = View.GONE
    } catch (e: Exception) {}
    fragment.binding.swipeRefreshLayout.isRefreshing = false
}
