/*
 * Swipe handling of HistoryFragment's list: a row swiped left or right is deleted through the
 * fragment, which offers an undo.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.HistoryFragment

class HistorySwipeCallback(private val fragment: HistoryFragment) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // A bindingAdapterPosition of -1 means the holder has no position in its adapter, so
        // nothing is deleted.
        val adapterPosition = viewHolder.bindingAdapterPosition
        if (adapterPosition != -1) {
            val historyItem = fragment.historyAdapter.getHistoryItemAt(adapterPosition)
            fragment.deleteHistoryItem(historyItem)
        }
    }
}
