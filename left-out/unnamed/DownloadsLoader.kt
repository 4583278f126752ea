/*
 * Loads downloads for the fragment by collecting a flow of records obtained from its context and
 * passing each emission to a BackStackRecord5 collector.
 */
package unnamed

import com.app.chromux.DownloadsFragment

import kotlinx.coroutines.flow.collectLatest

class CoroutineFlow(
    val fragment: DownloadsFragment
) {

    /**
     * Obtains the downloads flow and collects it, restarting the collector on each new emission.
     */
    suspend fun load() {
        // requireContext throws if the fragment is not attached, so load must run while it is.
        val backStackRecord = fragment.requireContext()

        val backstackRecord3 = BackStackRecord3.getRecordsFlow(backStackRecord)

        backstackRecord3.collectLatest(BackStackRecord5(fragment))
    }
}
