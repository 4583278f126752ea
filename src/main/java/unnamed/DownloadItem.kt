/*
 * Immutable record of one download. Progress and byte counts default to zero, and the error reason
 * defaults to none.
 */
package unnamed

data class DownloadItem(
    val itemId: String,
    val itemName: String,
    val filePath: String,
    val sizeBytes: Long,
    val dateAdded: Long,
    val mimeType: String,
    val state: String,
    val progress: Int = 0,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val errorReason: String? = null
) {
    /**
     * Returns a copy in which only the status changes.
     */
    fun withStatus(status: String) = copy(state = status)
}
