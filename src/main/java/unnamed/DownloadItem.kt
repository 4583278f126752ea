/*
 * Immutable record of one download. Progress and byte counts default to zero, and the error reason
 * defaults to none.
 */
package unnamed

data class DownloadItem(
    val id: String,
    val name: String,
    val path: String,
    val size: Long,
    val date: Long,
    val type: String,
    val status: String,
    val progress: Int = 0,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val errorReason: String? = null
) {
    /**
     * Returns a copy in which only the status changes.
     */
    fun withStatus(status: String) = copy(status = status)
}
