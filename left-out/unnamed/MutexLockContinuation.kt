/*
 * removeMissing forwards to DownloadRepository.removeMissingCompleted with a null argument and
 * suspends until that call returns.
 */
package unnamed

class MutexLockContinuation(private val repository: DownloadRepository) {
    suspend fun removeMissing() {
        repository.removeMissingCompleted(null)
    }
}
