/*
 * A WorkManager coroutine worker whose doWork runs FestivalReminderCheck on the IO dispatcher.
 * showFestivalNotification posts one reminder for a festival and day count. On Android O and later
 * it first registers a channel, then builds a tap intent that opens MainActivity with a calendar
 * flag. It picks the wording from the day count and posts the notification under an id taken from
 * the festival id.
 */
package com.app.chromux.calendar.worker

import android.app.Notification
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
import unnamed.Festival
import unnamed.FestivalReminderCheck

/**
 * Background worker that posts festival reminder notifications.
 */
class FestivalReminderWorker(
    val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Returns what FestivalReminderCheck returns: success, or retry when the fetch or the check
     * failed.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        FestivalReminderCheck(this@FestivalReminderWorker).run()
    }

    fun showFestivalNotification(festival: Festival, daysLeft: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 1. Ensure Notification Channel exists
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("festival_reminders", "Festival Reminders", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        val appIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
            // drops the existing task, so MainActivity starts fresh and reads OPEN_CALENDAR.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("OPEN_CALENDAR", true)
        }
        // The request code adds daysLeft to the festival id hash. For a hash of 1000, today gives
        // 1000 and tomorrow gives 1001, so those two intents differ. FLAG_UPDATE_CURRENT refreshes
        // the extras when a code repeats. Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            context,
            festival.id.hashCode() + daysLeft,
            appIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val title: String
        val text: String
        val emoji = festival.emoji
        val icon = R.drawable.ic_home

        // The wording follows the same split as the adapter badge: 0 is the day itself, 1 is
        // tomorrow, and every other value is shown as a count.
        when (daysLeft) {
            0 -> {
                title = "$emoji Happy ${festival.name}!"
                text = "${festival.nameHindi} - Today is the day! Open AI Calendar to download status greetings!"
            }
            1 -> {
                title = "⏳ Tomorrow is ${festival.name}!"
                text = "$emoji Tomorrow is ${festival.name} (${festival.nameHindi}). Get ready to greet your friends!"
            }
            else -> {
                title = "📅 ${festival.name} is coming up!"
                text = "$emoji Just $daysLeft days left for ${festival.name} (${festival.nameHindi}). Tap to view status cards!"
            }
        }

        val builder = NotificationCompat.Builder(context, "festival_reminders")
        builder.setSmallIcon(icon)
        builder.setContentTitle(title)
        builder.setContentText(text)
        // High priority
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        // Auto-cancel removes the notification from the shade once it is tapped.
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent)
        val notification: Notification = builder.build()

        // The id depends only on the festival, so a later reminder for the same festival replaces
        // the earlier one instead of stacking, whatever its day count.
        notificationManager.notify(festival.id.hashCode(), notification)
    }
}
