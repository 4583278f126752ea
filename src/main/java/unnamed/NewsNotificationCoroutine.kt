/*
 * Decides on each run of the news worker whether to post one news notification. It reads the
 * enable flag from the shared settings and skips the night hours. It then builds a keyword list
 * that grows on mornings and Sundays and fetches India-category items on the IO dispatcher. From
 * those items it picks one by trending level or keyword, labels it with an English or Hindi
 * prefix, and posts it. Any exception turns into a retry or a failure based on the attempt count.
 */
package unnamed

import android.content.Context
import androidx.work.ListenableWorker
import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.NewsLanguage
import com.app.chromux.news.model.RssItem
import com.app.chromux.news.worker.NewsNotificationWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runNewsNotification(worker: NewsNotificationWorker): ListenableWorker.Result {
        try {
            // 1. Check Enabled
            val prefs = worker.appContext.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            // Defaults to true, so a missing setting still allows notifications, and a disabled
            // setting returns success so WorkManager does not retry.
            val enabled = prefs.getBoolean("news_notifications_enabled", true)
            if (!enabled) return ListenableWorker.Result.success()

            // Prevent notifications from 11 PM (23) to 6 AM (6)
            val currentHour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
            // The quiet window covers 23:00 through 05:59: hour 23 and hours 0 to 5 return success
            // before any fetch.
            if (currentHour >= 23 || currentHour < 6) {
                return ListenableWorker.Result.success()
            }

            val cal = java.util.Calendar.getInstance()
            val hour = cal.get(java.util.Calendar.HOUR_OF_DAY)
            val isSunday = cal.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY
            // Hours below 6 have already returned, so this is true only from 06:00 to 11:59.
            val isMorning = hour in 6..11

            // Base keywords apply at any hour; the list is mutable so the morning and Sunday sets
            // can be appended, and on a Sunday morning both are added.
            val keywords = mutableListOf("Breaking", "Urgent", "Alert", "Warning", "ब्रेकिंग", "बड़ी खबर", "महत्वपूर्ण", "अलर्ट")

            if (isMorning) {
                // Morning specific: Weather, Holiday, Schemes, Disasters
                keywords.addAll(listOf("Mausam", "Weather", "Rain", "Forecast", "Temperature", "Aapda", "Disaster", "Earthquake", "Flood", "Holiday", "Chutti", "Bank Closed", "Vacation", "Govt", "Sarkar", "Scheme", "Yojana", "Modi", "मौसम", "बारिश", "तापमान", "आपदा", "भूकंप", "बाढ़", "छुट्टी", "अवकाश", "सरकार", "योजना", "स्कूल"))
            }

            if (isSunday) {
                // Sunday specific: Interviews, Movies, Special stories
                keywords.addAll(listOf("Sunday", "Weekend", "Special", "Interview", "Movie", "रविवार", "साप्ताहिक", "विशेष", "फिल्म", "मनोरंजन"))
            }

            // Live Fetch for checking trend; RefreshTask runs on the IO dispatcher
            val items = withContext(Dispatchers.IO) {
                RefreshTask(1, worker.store, NewsCategory.INDIA).run()
            }
            
            val topMatch = items.find { it.trendingLevel == 2 }
            val trendingMatch = items.find { it.trendingLevel == 1 }
            // String.contains is case-sensitive here, so the keyword "Rain" does not match a title
            // reading "heavy rain expected".
            val highPriority = items.find { item -> keywords.any { k -> item.title.contains(k) || item.description.contains(k) } }

            // Each find returns the first match in feed order across the whole list, so any level
            // 2 item beats an earlier level 1 item, and keywords are used only when neither level
            // appears.
            val targetItem = topMatch ?: trendingMatch ?: highPriority

            if (targetItem != null) {
                val isPriority = targetItem.trendingLevel == 2
                val isTrending = targetItem.trendingLevel == 1
                // When the language field is not HINDI, this falls back to scanning the title for
                // characters in the Devanagari Unicode block, 0x0900 to 0x097F.
                val isHindi = targetItem.language == NewsLanguage.HINDI || targetItem.title.any { it.code in 0x0900..0x097F }

                // Branch order sets the label: trending levels come first, then time of day. A
                // Sunday morning item therefore gets a morning label, and a morning item gets the
                // weather label only if its title contains one of those two exact words.
                val prefix = when {
                    isPriority -> if (isHindi) "🔴 ब्रेकिंग न्यूज़" else "🔴 Breaking News"
                    isTrending -> if (isHindi) "🔥 ट्रेंडिंग" else "🔥 Trending Now"
                    isMorning && (targetItem.title.contains("Mausam") || targetItem.title.contains("मौसम")) -> if (isHindi) "☀️ मौसम अपडेट" else "☀️ Weather Update"
                    isMorning -> if (isHindi) "🌅 सुप्रभात: आज की खबर" else "🌅 Morning Update"
                    isSunday -> if (isHindi) "📅 रविवार विशेष" else "📅 Sunday Special"
                    targetItem.title.contains("Alert") || targetItem.title.contains("Warning") || targetItem.title.contains("महत्वपूर्ण") || targetItem.title.contains("आपदा") -> if (isHindi) "🚨 महत्वपूर्ण चेतावनी" else "🚨 Important Alert"
                    targetItem.title.contains("Govt") || targetItem.title.contains("Sarkar") || targetItem.title.contains("Yojana") -> if (isHindi) "🏛️ सरकारी योजना" else "🏛️ Govt Update"
                    else -> if (isHindi) "📰 ब्रेकिंग न्यूज़" else "📰 Breaking News"
                }

                // A source of "X" appends " [X]" to the body, while an empty source adds nothing.
                val sourceText = if (targetItem.source.isNotEmpty()) " [${targetItem.source}]" else ""
                 
                worker.showNewsNotification("$prefix: ${targetItem.title}", "${targetItem.description}$sourceText", targetItem.link)
            }

            return ListenableWorker.Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // runAttemptCount is zero on the first run, so counts 0, 1 and 2 ask for a retry and
            // the run with count 3 reports failure.
            return if (worker.runAttemptCount < 3) ListenableWorker.Result.retry() else ListenableWorker.Result.failure()
        }
    }
