/*
 * Outcome of a greeting image download (shareImage): DownloadSuccess with the saved file, or
 * ShareError when no file could be downloaded.
 */
package unnamed

sealed class DownloadResult : ImageLoadState()

class ShareError : DownloadResult() {
    val message: String = "Failed to download image"
}
