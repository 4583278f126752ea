/*
 * Shows the news error message for one finished load, but only while it still applies.
 */
package unnamed

import com.app.chromux.HomeFragment

import kotlinx.coroutines.Job

class ShowNewsErrorBlock(
    private val fragment: HomeFragment,
    private val loadJob: Job
) {
    fun invokeSuspend() {
        // Only the most recent load may declare failure, and only when the list is empty.
        if (fragment._binding != null && fragment.newsLoadJob == loadJob && fragment.newsList.isEmpty()) {
            // The language of the message follows isHindiLanguage.
            fragment.showNewsError(
                if (fragment.isHindiLanguage) "समाचार लोड करने में त्रुटि"
                else "Failed to load news"
            )
        }
    }
}
