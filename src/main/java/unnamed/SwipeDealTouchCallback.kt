/*
 * Swipe handling of SwipeDealsFragment's card stack: a card swiped right is saved, one swiped left
 * skipped, and either way it leaves the stack. Swipes are ignored while a button animation runs.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.store.SwipeDealsFragment

class SwipeDealTouchCallback(private val fragment: SwipeDealsFragment) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        if (fragment.isAnimating) {
            val restorePosition = viewHolder.bindingAdapterPosition
            if (restorePosition != -1) fragment.adapter.notifyItemChanged(restorePosition)
            return
        }
        // The position is bounds-checked against products because it is used directly as a list
        // index below.
        val swipePosition = viewHolder.bindingAdapterPosition
        if (swipePosition == -1 || swipePosition >= fragment.products.size) return
        val product = fragment.products[swipePosition]
        if (direction == ItemTouchHelper.RIGHT) {
            fragment.saveDeal(product)
        }
        fragment.products.removeAt(swipePosition)
        fragment.adapter.notifyItemRemoved(swipePosition)
        fragment.checkIfDone()
    }
}
