/*
 * Callback that passes a list of download records to the fragment's mergeRepositoryRecords.
 */
package unnamed

import com.app.chromux.DownloadRecord
import com.app.chromux.DownloadsFragment

class DownloadsMergeJob(val receiver: DownloadsFragment) : Function1<List<DownloadRecord>, Unit> {
    override operator fun invoke(downloadRecords: List<DownloadRecord>) {
        receiver.mergeRepositoryRecords(downloadRecords)
    }
}
