/*
 * Runs one pass of a background book-notification job: it skips quiet hours and the user toggle,
 * fetches one notification as JSON and shows it only if its id is newer than the last one shown.
 * Any exception is retried by WorkManager up to three attempts and then fails.
 */
package unnamed

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import com.app.chromux.notifications.BookNotificationWorker

suspend fun runBookNotificationWork(worker: BookNotificationWorker): ListenableWorker.Result {
        return try {
            val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
            // Quiet window from 23:00 through 05:59 local time; returning success skips this run
            // without retrying it.
            if (hour >= 23 || hour < 6) {
                return Result.success()
            }
            val prefs = worker.appContext.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            // A missing setting counts as enabled.
            val isEnabled = prefs.getBoolean("book_notifications_enabled", true)
            if (!isEnabled) {
                return Result.success()
            }
            
            val jsonResponse = worker.fetchNotificationJson()
            
            if (jsonResponse != null) {
                // A missing id reads as 0, which never beats the stored default of 0, so such a
                // notification is never shown.
                val notificationId = jsonResponse.optLong("id", 0L)
                val title = jsonResponse.optString("title", "")
                val message = jsonResponse.optString("message", "")
                val imageUrl = jsonResponse.optString("image", "")
                
                if (title.isNotEmpty() && message.isNotEmpty()) {
                    val lastSeenNotificationId = prefs.getLong("last_seen_notification_id", 0L)
                    
                    // Ids must increase. With a stored 41, id 42 is shown and saved, and a later
                    // run that fetches 42 again skips it.
                    if (notificationId > lastSeenNotificationId) {
                        val bitmap = if (imageUrl.isNotEmpty()) {
                            worker.fetchBitmap(imageUrl)
                        } else {
                            null
                        }
                        
                        worker.showNotification(title, message, bitmap)
                        
                        // Saved only after the notification is shown, so a failure before this
                        // line leaves the id unseen for the retry.
                        prefs.edit().putLong("last_seen_notification_id", notificationId).apply()
                    }
                }
            }
            
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // The attempt count starts at 0, so attempts 0, 1 and 2 retry and the fourth run
            // fails.
            if (worker.runAttemptCount < 3) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }
