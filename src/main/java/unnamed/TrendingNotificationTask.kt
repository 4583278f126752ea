/*
 * Runs the periodic trending-notification check. It posts a notification for the top three trends
 * only when the feature is on, the hour is 6 to 22 local time, and those titles differ from the
 * last ones posted. Skipped runs count as success, and errors are retried a limited number of
 * times.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import com.app.chromux.notifications.TrendingNotificationWorker

class TrendingNotificationTask(private val worker: TrendingNotificationWorker) {

    fun run(): ListenableWorker.Result {
        return try {
            val prefs = worker.context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)

            // Check if trending notifications are enabled
            if (!prefs.getBoolean("trending_notifications_enabled", false)) {
                return ListenableWorker.Result.success()
            }

            // Validate current time is within active hours (6 to 23)
            val now = java.util.Calendar.getInstance()
            val hour = now.get(java.util.Calendar.HOUR_OF_DAY)
            if (hour < 6 || hour >= 23) {
                return ListenableWorker.Result.success()
            }

            // Fetch trends
            val trends = TrendingNotificationWorker.fetchTrends(worker)

            if (trends.isNotEmpty()) {
                // Check if trends have changed
                val topTrends = trends.take(3)
                // A change is detected by the hash of the titles joined with commas; for titles A,
                // B and C that is "A,B,C".hashCode(). The stored value defaults to 0, so the first
                // run posts unless the hash happens to be 0.
                val trendsHash = topTrends.joinToString(",") { it.title }.hashCode()
                val lastHash = prefs.getInt("last_trends_hash", 0)

                if (trendsHash != lastHash) {
                    TrendingNotificationWorker.showNotification(worker, topTrends)
                    // The hash is saved only after showNotification returns, so if posting throws,
                    // a retry posts again.
                    prefs.edit().putInt("last_trends_hash", trendsHash).apply()
                }
            }

            ListenableWorker.Result.success()
        } catch (e: Exception) {
            Log.e("TrendingNotifWorker", "Error in TrendingNotificationWorker", e)
            // runAttemptCount starts at 0, so failures on attempts 0, 1 and 2 are retried and a
            // failure on attempt 3 returns failure.
            if (worker.runAttemptCount < 3) {
                ListenableWorker.Result.retry()
            } else {
                ListenableWorker.Result.failure()
            }
        }
    }
}
