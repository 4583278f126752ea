/*
 * Replaces the fragment's history list with the given entries and refreshes its adapter. It then
 * shows the empty view or the recycler view depending on whether any entries were given. It
 * touches views, so it must run on the main thread.
 */
package unnamed

import android.view.View
import com.app.chromux.HistoryFragment
import kotlinx.coroutines.CoroutineScope

class HistoryUpdater(
    private val fragment: HistoryFragment,
    private val historyItems: List<HistoryEntry>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.historyList.clear()
        fragment.historyList.addAll(historyItems)
        fragment.historyAdapter.notifyDataSetChanged()

        if (fragment.historyList.isEmpty()) {
            fragment.binding.emptyView.visibility = View.VISIBLE
            fragment.binding.recyclerView.visibility = View.GONE
        } else {
            fragment.binding.emptyView.visibility = View.GONE
            fragment.binding.recyclerView.visibility = View.VISIBLE
        }
    }
}
