/*
 * Span sizes of the store's two-column feed list: a grid product card takes gridSpan columns, and
 * every other row (a platform carousel, the grid header, the loading footer) takes the full width.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import com.app.chromux.store.AiStoreFragment
import com.app.chromux.store.StoreFeedAdapter

class FeedSpanSizeLookup(
    private val fragment: AiStoreFragment,
    private val gridSpan: Int
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int =
        if (fragment.feedAdapter.getItemViewType(position) == StoreFeedAdapter.VIEW_TYPE_GRID_ITEM) gridSpan else FULL_SPAN

    private companion object {
        const val FULL_SPAN = 2
    }
}
