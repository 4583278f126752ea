/*
 * Writes a festival greeting into the home screen when a festival matches the date key. The
 * calendar is fetched on the IO dispatcher and the first matching festival is used. The view is
 * updated only while the fragment's binding exists, and any exception is logged rather than
 * thrown.
 */
package unnamed

import android.util.Log
import com.app.chromux.HomeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FestivalGreetingCoroutine(val fragment: HomeFragment, val mode: Int, val key: String) {
    suspend fun check() {
        try {
            // A detached fragment has no context, so the check ends silently.
            val ctx = fragment.context ?: return
            val calendarRepository = CalendarRepository(ctx)
            val all = withContext(Dispatchers.IO) { calendarRepository.fetchCalendar(mode, false) }
            val matchingFestival = all?.firstOrNull { it.date == key } ?: return
            val name = matchingFestival.name
            if (fragment._binding != null) {
                val emoji = matchingFestival.emoji
                // The prefix is the emoji followed by a space, or empty when there is no emoji.
                val emojiPrefix = when (if (emoji.isNotEmpty()) " " else "") {
                    " " -> "$emoji "
                    else -> ""
                }

                // Hindi mode prefers the Hindi name and otherwise falls back to the English
                // wording. Example: with an empty emoji, the name Holi, and name.startsWith("Happy")
                // false, the result is "Happy Holi My Friend!".
                val greetingMessage = if (fragment.isHindiLanguage) {
                    val nameHindi = matchingFestival.nameHindi
                    if (nameHindi.isNotEmpty()) {
                        "$emojiPrefix$nameHindi की हार्दिक शुभकामनाएं, मेरे दोस्त!"
                    } else if (name.startsWith("Happy")) {
                        "$emojiPrefix$name My Friend!"
                    } else {
                        "${emojiPrefix}Happy $name My Friend!"
                    }
                } else {
                    if (name.startsWith("Happy")) {
                        val prefix = emojiPrefix
                        "$prefix$name My Friend!"
                    } else {
                        val prefix = emojiPrefix
                        "${prefix}Happy $name My Friend!"
                    }
                }

                fragment.binding.textGreeting.text = greetingMessage
            }
        } catch (e: Exception) {
            Log.e("HomeFragment", "Failed to check festival greeting", e)
        }
    }
}
