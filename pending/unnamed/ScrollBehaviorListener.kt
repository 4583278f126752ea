/*
 * Reacts to RecyclerView scrolling in one of three ways chosen by mode, with target cast to
 * whatever that mode needs. Mode 0 recomputes scrollbar visibility, thumb offset and thumb size on
 * a ScrollbarHelper. Mode 1 shows or hides a floating action button. Any other mode asks a
 * NewsFeatureFragment to load the next page when the list nears its end.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.NewsFeatureFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.math.min

class ScrollBehaviorListener(
    val target: Any?,
    val mode: Int
) : RecyclerScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (mode) {
            0 -> {
                val recyclerView1 = target as ScrollbarHelper
                val horizontalScroll = recyclerView.computeHorizontalScrollOffset()
                val verticalScroll = recyclerView.computeVerticalScrollOffset()
                val verticalRange = recyclerView1.recyclerView.computeVerticalScrollRange()
                // A bar shows only when the content is longer than its track and the track can fit
                // the minimum thumb, which also keeps the range larger than the track length it
                // later divides.
                recyclerView1.verticalVisible =
                    verticalRange - recyclerView1.verticalTrackLength > 0 && recyclerView1.verticalTrackLength >= recyclerView1.minThumbSize
                val horizontalRange = recyclerView1.recyclerView.computeHorizontalScrollRange()
                recyclerView1.horizontalVisible =
                    horizontalRange - recyclerView1.horizontalTrackLength > 0 && recyclerView1.horizontalTrackLength >= recyclerView1.minThumbSize
                // When neither bar is needed, the state drops to 0 and the thumb math is skipped.
                if (!recyclerView1.verticalVisible && !recyclerView1.horizontalVisible) {
                    if (recyclerView1.state != 0) {
                        recyclerView1.setState(0)
                    }
                    return
                }

                if (recyclerView1.verticalVisible) {
                    // The offset counts half a track past the scroll position, scaled by
                    // track/range: track 500, range 2000, scroll 0 gives 250 * 500 / 2000 = 62.
                    // The height is min(500, 500 * 500 / 2000) = 125.
                    val offsetY = (verticalScroll + recyclerView1.verticalTrackLength / 2f) * recyclerView1.verticalTrackLength / verticalRange
                    recyclerView1.verticalThumbOffset = offsetY.toInt()
                    val height = recyclerView1.verticalTrackLength
                    recyclerView1.verticalThumbHeight = min(height, (height * recyclerView1.verticalTrackLength) / verticalRange)
                }

                if (recyclerView1.horizontalVisible) {
                    val offsetX = (horizontalScroll + recyclerView1.horizontalTrackLength / 2f) * recyclerView1.horizontalTrackLength / horizontalRange
                    recyclerView1.horizontalThumbOffset = offsetX.toInt()
                    val width = recyclerView1.horizontalTrackLength
                    recyclerView1.horizontalThumbWidth = min(width, (width * recyclerView1.horizontalTrackLength) / horizontalRange)
                }

                // Only states 0 and 1 move to 1; any other state is left as it is.
                if (recyclerView1.state == 0 || recyclerView1.state == 1) {
                    recyclerView1.setState(1)
                }
            }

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
