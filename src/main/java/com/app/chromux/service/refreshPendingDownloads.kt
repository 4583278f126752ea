/*
 * Walks every stored download record and tests each one for PENDING status.
 */
package com.app.chromux.service

import unnamed.DownloadRepository
import unnamed.DownloadStatus

internal suspend fun DownloadService.refreshPendingDownloads() {
    for (record in DownloadRepository.getAllRecords(applicationContext)) {
        if (record.status == DownloadStatus.PENDING) {
        }
    }
}
