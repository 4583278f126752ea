/*
 * Shows a localized load error only when the fragment is attached, the job is still current and no
 * news is listed.
 */
package unnamed

import com.app.chromux.NewsFeatureFragment
import kotlinx.coroutines.Job

internal suspend fun NewsFeatureFragment.NewsErrorNotifier(job: Job?) {
    if (isAdded && loadJob == job) {
        if (newsList.isEmpty()) {
            // Logic for showing error state
            showError(if (isHindiLanguage) "समाचार लोड करने में त्रुटि" else "Failed to load news")
        }
    }
}
