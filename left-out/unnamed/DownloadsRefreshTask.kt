/*
 * After combineAndPublish, stops the swipe-refresh spinner and, when there are no downloads, also
 * hides the progress bar.
 */
package unnamed

import android.view.View

import com.app.chromux.DownloadsFragment

suspend fun downloadsRefreshTask(fragment: DownloadsFragment, hasDownloads: Boolean) {
            fragment.combineAndPublish()
            // When downloads are present, the progress bar is left as it is.
            if (!hasDownloads) {
                fragment.binding.progressBar.visibility = View.GONE
                fragment.binding.swipeRefresh.isRefreshing = false
            } else {
                fragment.binding.swipeRefresh.isRefreshing = false
            }
        }
