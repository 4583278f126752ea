/*
 * Reacts to RecyclerView scrolling in one of two ways chosen by mode, with target cast to whatever
 * that mode needs. Mode 1 shows or hides a floating action button. Any other mode asks a
 * NewsFeatureFragment to load the next page when the list nears its end.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.NewsFeatureFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ScrollBehaviorListener(
    val target: Any?,
    val mode: Int
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (mode) {
            1 -> {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstVisibleItemPosition()
                val fab = target as FloatingActionButton?
                if (first > 5) {
                    if (fab != null && fab.visibility != View.VISIBLE) fab.show()
                } else {
                    if (fab != null && fab.visibility == View.VISIBLE) fab.hide()
                }
            }

            else -> {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val fragment = target as NewsFeatureFragment
                // Skipping while a load runs or after the last page keeps repeated scroll events
                // from starting more loads.
                if (fragment.isLoading || fragment.isLastPage) return
                val threshold = 3
                // A load starts when the visible window reaches within 3 items of the end: 5
                // visible from position 12 of 20 gives 17 >= 17. A first position of -1, meaning
                // no visible item, never triggers a load.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - threshold && firstVisibleItemPosition >= 0) {
                    fragment.loadNews(false, true)
                }
                return
            }
        }
    }

}
