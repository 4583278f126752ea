/*
 * States of a download record. The repository stores the name of the value as text, and the
 * Downloads screen maps each value to the row state it shows.
 */
package unnamed

enum class DownloadStatus {
    PENDING,
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    CANCELED
}
