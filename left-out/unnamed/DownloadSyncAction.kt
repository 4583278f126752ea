/*
 * Hands the application context and the download database's DAO to the shared DownloadRepository
 * so it can migrate legacy records.
 */
package unnamed

import android.content.Context
import com.app.chromux.download.DownloadDatabase

class DownloadSyncAction(
    val context: Context,
    val database: DownloadDatabase
) {
    suspend fun run() {
        val repository = DownloadRepository.instance
        val dao = database.dao()
        repository.migrateLegacyRecords(context, dao)
    }
}
