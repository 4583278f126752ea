/*
 * One download as DownloadService, DownloadRepository and the Downloads screen pass it around; it
 * maps field for field onto a row of the downloads table (DownloadEntity), where status is stored
 * as its name.
 */
package unnamed

data class DownloadRecord(
    val id: String,
    val url: String,
    val fileName: String,
    val mimeType: String,
    val destinationPath: String?,
    val tempPath: String?,
    val status: DownloadStatus,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val supportsResume: Boolean,
    val lastUpdated: Long,
    val cookies: String?,
    val userAgent: String?
)
