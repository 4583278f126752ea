/*
 * Starts one download inside DownloadService. It picks a destination, stores a PENDING record,
 * then hands off to startCustomDownload with the same record id and a notification id derived from
 * it. Any failure is reported as a download error, and the queue is then checked for the next
 * download.
 */
package com.app.chromux.service

import android.util.Log
import java.io.File
import unnamed.DownloadRecord
import unnamed.DownloadRepository
import unnamed.DownloadStatus

internal suspend fun DownloadService.processDownloadTask(
    url: String,
    fileName: String?,
    mimeType: String?,
    cookies: String?,
    userAgent: String?
) {
    try {
        // A null or blank name falls back to Download, and a null MIME type falls back to
        // application/octet-stream, before the destination is chosen; only the path from the
        // returned pair is kept.
        val safeName = fileName?.takeIf { it.isNotBlank() } ?: "Download"
        val (destinationPath, _) = DownloadRepository.chooseDestination(
            context = this@processDownloadTask,
            fileName = safeName,
            mimeType = mimeType ?: "application/octet-stream"
        )

        // The id comes from the current millisecond clock, and the notification id is computed
        // from that id's hash.
        val recordId = "rec_${System.currentTimeMillis()}"
        val notificationId = notificationIdFor(recordId.hashCode().toLong())
        val record = DownloadRecord(
            id = recordId,
            url = url,
            fileName = safeName,
            mimeType = mimeType ?: "application/octet-stream",
            destinationPath = destinationPath,
            tempPath = destinationPath,
            status = DownloadStatus.PENDING,
            downloadedBytes = 0L,
            totalBytes = -1L,
            supportsResume = true,
            lastUpdated = System.currentTimeMillis(),
            cookies = cookies,
            userAgent = userAgent
        )
        // The record is stored before the transfer begins, with totalBytes -1 while the size is
        // still unknown.
        DownloadRepository.saveRecord(this, record)
        startCustomDownload(
            recordId = recordId,
            url = url,
            target = File(destinationPath),
            mime = record.mimeType,
            cookies = cookies,
            userAgent = userAgent,
            notificationId = notificationId
        )
    } catch (e: Exception) {
        Log.e("DownloadService", "Error processing download", e)
        // The error is reported without a record id or notification id, then
        // checkQueueAndStartNext is called.
        onDownloadError(null, null, e.message ?: "Unknown error")
        checkQueueAndStartNext()
    }
}
