/*
 * Posts an Android notification for the newest stored RSS item from a background coroutine worker.
 * doWork asks the repository in store for the latest item and hands its title, description and
 * link to showNewsNotification. That method registers the channel on newer Android versions and
 * builds an intent into MainActivity carrying the link. It then posts the notification with a
 * pending intent, both keyed by an id taken from the link.
 */
package com.app.chromux.news.worker

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.app.chromux.MainActivity
import com.app.chromux.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.BigTextStyleBuilder
import unnamed.ChannelHelper
import unnamed.NotificationBuilder
import unnamed.RssRepository

class NewsNotificationWorker(
    val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Runs on the IO dispatcher. An empty store still reports success, while any exception from
     * the repository or from posting ends the run as failure.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val item = store.getLatestItem()
            if (item != null) {
                showNewsNotification(item.title, item.description, item.link)
            }
            Result.success()
        } catch (ex: Exception) {
            Result.failure()
        }
    }

    /**
     * Initialised when the worker is constructed, so it is ready before doWork runs.
     */
    val store = RssRepository.from(appContext)

    private fun showNewsNotification(title: String, text: String, url: String?) {
        val ctx = appContext
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26; older versions skip this and post
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = ChannelHelper.apply {
                prepare()
            }.create().apply {
                ChannelHelper.configure(this)
            }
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

        val builder = NotificationBuilder(ctx, "news_alerts_channel").apply {
            notification.icon = R.drawable.ic_chromux
            contentTitle = NotificationBuilder.limitLength(title)
            contentText = NotificationBuilder.limitLength(text)
            setStyle(BigTextStyleBuilder(0).apply {
                bigText = NotificationBuilder.limitLength(title + "\n\n" + text)
            })
            priority = 1 // high priority
            contentIntent = pendingIntent
            // Auto-cancel removes the notification once it is tapped.
            setFlag(Notification.FLAG_AUTO_CANCEL, true)
        }

        notificationManager.notify(notificationId, builder.build())
    }
}
