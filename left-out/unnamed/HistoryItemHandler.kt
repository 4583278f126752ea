/*
 * Routes a tapped history item: kind 0 opens it in the fragment, and any other kind toggles its
 * selection.
 */
package unnamed

import com.app.chromux.HistoryFragment

class HistoryItemHandler(
    private val fragment: HistoryFragment,
    private val kind: Int
) : (HistoryItem) -> Unit {

    override fun invoke(item: HistoryItem) {
        when (kind) {
            0 -> fragment.openHistoryItem(item)
            else -> fragment.toggleItemSelection(item)
        }
    }
}
