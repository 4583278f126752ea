/*
 * Daily trending-searches notification, scheduled by MainActivity as "TrendingNotificationWork".
 * doWork is TrendingNotificationTask: it checks the setting and the hour, reads the trends through
 * fetchTrends, and posts the top three through showNotification when they changed. Tapping the
 * notification opens MainActivity with OPEN_TRENDING_SEARCH, which shows the search overlay and
 * its trending list.
 */
package com.app.chromux.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.app.chromux.MainActivity
import com.app.chromux.R
import kotlinx.coroutines.runBlocking
import unnamed.TrendItem
import unnamed.TrendingNotificationTask
import unnamed.TrendingSearchFetcher

class TrendingNotificationWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result = TrendingNotificationTask(this).run()

    companion object {
        private const val CHANNEL_ID = "trending_alerts_channel"
        private const val NOTIFICATION_ID = 3001

        /**
         * The Google Trends feed (the same one the search overlay lists), in rank order. An empty
         * list means the fetch failed or the feed had no entries.
         */
        fun fetchTrends(worker: TrendingNotificationWorker): List<TrendItem> =
            runBlocking { TrendingSearchFetcher.fetch() }.map { (_, title, traffic) ->
                TrendItem(title, traffic, null, null)
            }

        /**
         * Posts one notification listing the given trends; each post replaces the previous one.
         */
        fun showNotification(worker: TrendingNotificationWorker, trends: List<TrendItem>) {
            val context = worker.context
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, "Trending Topics", NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = "Daily notifications for top trending searches"
                manager.createNotificationChannel(channel)
            }

            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("OPEN_TRENDING_SEARCH", true)
            val pendingIntent = PendingIntent.getActivity(
                context,
                NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // For example: "1. Holi · 500K+ searches" on the first of up to three lines.
            val lines = trends.mapIndexed { index, trend -> "${index + 1}. ${trend.title} · ${trend.traffic}" }
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_trending_up)
                .setContentTitle("Trending now")
                .setContentText(trends.joinToString(", ") { it.title })
                .setStyle(NotificationCompat.BigTextStyle().bigText(lines.joinToString("\n")))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
            manager.notify(NOTIFICATION_ID, builder.build())
        }
    }
}
