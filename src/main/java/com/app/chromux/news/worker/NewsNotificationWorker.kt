/*
 * Posts an Android notification for one picked news item from a background coroutine worker.
 * doWork runs runNewsNotification (NewsNotificationCoroutine): the enable switch, the quiet hours
 * and a live India refresh through the repository in store, from which a trending or keyword item
 * is picked and handed, with a label, to showNewsNotification. That method registers the channel on
 * newer Android versions and builds an intent into MainActivity carrying the link. It then posts
 * the notification with a pending intent, both keyed by an id taken from the link.
 */
package com.app.chromux.news.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.app.chromux.MainActivity
import com.app.chromux.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.RssRepository
import unnamed.runNewsNotification

class NewsNotificationWorker(
    val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Runs on the IO dispatcher. Nothing to post still reports success, while an exception from
     * the repository or from posting asks for a retry until the third attempt, then fails.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        runNewsNotification(this@NewsNotificationWorker)
    }

    /**
     * Initialised when the worker is constructed, so it is ready before doWork runs.
     */
    val store = RssRepository.getInstance(appContext)

    fun showNewsNotification(title: String, text: String, url: String?) {
        val ctx = appContext
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26; older versions skip this and post
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("news_alerts_channel", "News Alerts", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("OPEN_NEWS_TAB", true)
            if (url != null) {
                putExtra("news_url", url)
            }
        }

        // Same id for the pending intent request code and the notification
        val notificationId = url?.hashCode() ?: System.currentTimeMillis().toInt()

        // Because a link always hashes to the same request code, FLAG_UPDATE_CURRENT makes a
        // repeat post refresh the extras of the existing pending intent instead of adding another.
        // Without a link, the clock in milliseconds, cut to Int, is used instead.
        val pendingIntent = PendingIntent.getActivity(
            ctx,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(ctx, "news_alerts_channel").apply {
            setSmallIcon(R.drawable.ic_chromux)
            setContentTitle(title)
            setContentText(text)
            setStyle(NotificationCompat.BigTextStyle().bigText(title + "\n\n" + text))
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentIntent(pendingIntent)
            // Auto-cancel removes the notification once it is tapped.
            setAutoCancel(true)
        }

        notificationManager.notify(notificationId, builder.build())
    }
}
