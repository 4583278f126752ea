/*
 * Runs the festival reminder work. It loads the current year's festivals through
 * CalendarRepository on the IO dispatcher, then compares each dated festival with today and posts
 * a notification on the matching days. A failed fetch or any later unexpected error returns retry
 * so WorkManager runs the job again. A bad date on one festival is only logged.
 */
package unnamed

import android.util.Log
import androidx.work.ListenableWorker
import com.app.chromux.calendar.worker.FestivalReminderWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FestivalReminderCheck(
    val worker: FestivalReminderWorker
) {
    suspend fun run(): ListenableWorker.Result {
        val festivals = try {
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val repository = CalendarRepository(worker.context)
            // The year comes from the device clock, so only festivals of the current calendar year
            // are checked.
            val result = withContext(Dispatchers.IO) { repository.fetchCalendar(year, false) }
            result
        } catch (e: Exception) {
            Log.e("FestivalReminderWorker", "FestivalReminderWorker failed", e)
            // A failed fetch ends the run here, before any notification is shown.
            return ListenableWorker.Result.retry()
        }

        return try {
            // An empty list is a normal outcome and finishes as success, not retry.
            if (festivals.isEmpty()) {
                return ListenableWorker.Result.success()
            }

            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // The pattern has no time part, so a parsed festival date carries no time of day.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            for (festival in festivals) {
                val dateStr = festival.date
                // A festival without a date, or with confidence "TBA", is skipped because no day
                // count can be worked out for it.
                if (dateStr != null && festival.confidence != "TBA") {
                    try {
                        val festivalDate = dateFormat.parse(dateStr)
                        if (festivalDate != null) {
                            val diffMillis = festivalDate.time - today.time.time
                            // Rounding to the nearest whole day absorbs an hour gained or lost to a
                            // clock change, e.g. 280,800,000 ms / 86,400,000 gives 3.
                            val daysLeft = Math.round(diffMillis / 86400000.0).toInt()

                            // Remind on the day itself and 1, 3 and 5 days before
                            if (listOf(0, 1, 3, 5).contains(daysLeft)) {
                                worker.showFestivalNotification(festival, daysLeft)
                            }
                        }
                    } catch (e: Exception) {
                        // Only this festival is skipped; the loop goes on with the rest.
                        Log.e("FestivalReminderWorker", "Failed to calculate days left for ${festival.name}", e)
                    }
                }
            }
            ListenableWorker.Result.success()
        } catch (e: Exception) {
            // Anything escaping the loop asks WorkManager to retry the whole run.
            Log.e("FestivalReminderWorker", "FestivalReminderWorker failed", e)
            ListenableWorker.Result.retry()
        }
    }
}
