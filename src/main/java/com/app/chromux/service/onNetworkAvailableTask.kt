/*
 * Takes over from DownloadService's network callback when a network is back: each streamed
 * download that the loss paused resumes from where it stopped, as the row's Resume does (a Range
 * request for the bytes already written). Downloads the user paused are not in the set and stay
 * paused.
 */
package com.app.chromux.service

import android.content.Intent

internal suspend fun onNetworkAvailableTask(service: DownloadService) {
    for (recordId in service.networkPausedIds.toList()) {
        service.networkPausedIds.remove(recordId)
        // The paused job saves its record before it leaves customJobs
        service.customJobs[recordId]?.join()
        service.handleResume(Intent().putExtra(DownloadService.EXTRA_RECORD_ID, recordId))
    }
}
