/*
 * A WorkManager coroutine worker that switches to the IO dispatcher and runs one background news
 * refresh (NewsUpdateWork): a network check, then RssRepository.prefetchNews, retried on failure.
 */
package com.app.chromux.news.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.NewsUpdateWork

class NewsUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        NewsUpdateWork(this@NewsUpdateWorker).doWork()
    }
}
