/*
 * Finishes a download inside DownloadService. It marks the record COMPLETED, asks for a media scan
 * of file-system destinations, then posts a completion notification using the MIME type read back
 * from the stored record.
 */
package com.app.chromux.service

import android.util.Log
import androidx.core.app.NotificationManagerCompat
import java.io.File
import unnamed.DownloadRepository
import unnamed.DownloadStatus

internal suspend fun DownloadService.completeDownload(
    bytesDownloaded: Long,
    recordId: String,
    destinationPath: String,
    fileName: String,
    notificationId: Int
) {
    // A negative byte count becomes null for both downloaded and total bytes, while 2048 is stored
    // as 2048 for both.
    val resolvedTotal = if (bytesDownloaded < 0) null else bytesDownloaded
    DownloadRepository.updateRecord(
        this,
        recordId,
        status = DownloadStatus.COMPLETED,
        downloadedBytes = resolvedTotal,
        totalBytes = resolvedTotal,
        destinationPath = destinationPath
    )
    try {
        if (!destinationPath.startsWith("content://")) {
            DownloadRepository.scanMediaFile(applicationContext, File(destinationPath))
        }
    } catch (e: Exception) {
        Log.w("DownloadService", "Media scan failed", e)
    }

    val mime = DownloadRepository.getRecord(this, recordId)?.mimeType
    val notification = createDownloadCompleteNotification(
        fileName = fileName,
        destinationPath = destinationPath,
        mimeType = mime
    )
    val notifier = NotificationManagerCompat.from(this)
    try {
        notifier.notify(notificationId, notification)
    } catch (e: SecurityException) {
        Log.e("DownloadService", "Security exception showing notification", e)
    }
}
