/*
 * Watches grid scrolling in the store fragment, calling loadNextGridPage on its view model when the user
 * nears the end and hiding the keyboard once a drag begins.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.store.AiStoreFragment

class ScrollLoadListener(
    private val fragment: AiStoreFragment,
    private val mode: Int
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only mode 0 loads more items when the end of the grid comes near
        if (mode == 0 && dy > 0) {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
            val count = layoutManager.itemCount
            // Fires within five items of the end: with 40 items, once position 35 or later is
            // visible, and again on each further downward scroll there.
            if (layoutManager.findLastVisibleItemPosition() >= count - 5) {
                fragment.viewModel.loadNextGridPage()
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fragment.hideKeyboard()
        }
    }
}
