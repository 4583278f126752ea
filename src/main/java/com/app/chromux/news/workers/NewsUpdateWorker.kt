/*
 * A WorkManager coroutine worker that switches to the IO dispatcher and reports success right
 * away, without fetching, storing or showing anything.
 */
package com.app.chromux.news.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewsUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Result.success()
    }
}
