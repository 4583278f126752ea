/*
 * Receives each list of download records and republishes it through DownloadRepository's shared
 * state.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

object ItemListCollector : FlowCollector<List<DownloadRecord>> {
    override suspend fun emit(value: List<DownloadRecord>) {
        updateItems(value)
    }

    suspend fun updateItems(items: List<DownloadRecord>) {
        // The mutex keeps the cache and the published list from a single emission together. If ids
        // repeat, associateBy keeps the last record for each id.
        DownloadRepository.mutex.withLock {
            // Rebuild the id lookup cache, then publish the sorted records
            DownloadRepository.cache = items.associateBy { it.id }.toMutableMap()

            val sortedItems = items.sortedWith(RecordComparator(1))
            DownloadRepository._recordsFlow.value = sortedItems
        }
    }
}
