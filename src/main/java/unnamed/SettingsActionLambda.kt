/*
 * Maps an integer action ID to one SettingsFragment call, wrapped as a no-argument function object
 * so that an instance can be stored and invoked later. IDs 0 to 10 match the companion constants,
 * and any other ID falls through to the video speed dialog.
 */
package unnamed

import com.app.chromux.MainActivity
import com.app.chromux.SettingsFragment

/**
 * Runs one settings action, chosen by the action ID it carries.
 */
class SettingsActionLambda(
    private val fragment: SettingsFragment,
    private val actionId: Int
) : () -> Unit {
    override fun invoke() {
        when (actionId) {
            ACTION_FAVORITE_CATEGORIES -> fragment.showFavoriteCategoriesDialog()
            ACTION_NEWS_LANGUAGE       -> fragment.showNewsLanguageDialog()
            ACTION_CLEAR_HISTORY       -> fragment.showClearHistoryDialog()
            ACTION_CLEAR_CACHE         -> fragment.showClearCacheDialog()
            ACTION_CLEAR_ALL_DATA      -> fragment.showClearAllDataDialog()
            ACTION_WEBSITE             -> fragment.openWebsite()
            ACTION_PRIVACY_POLICY      -> fragment.showPrivacyPolicy()
            ACTION_TERMS_CONDITIONS    -> fragment.showTermsConditions()
            ACTION_SEARCH_ENGINE       -> fragment.showSearchEngineDialog()
            ACTION_AD_BLOCKER -> {
                // The ad blocker opens only when the fragment's activity is a MainActivity;
                // otherwise the safe cast yields null and nothing happens.
                val mainActivity = fragment.activity as? MainActivity
                mainActivity?.openAdBlockerFragment()
            }
            ACTION_DOWNLOAD_LOCATION   -> {
                // If the launch throws, the user sees a snackbar and the exception does not
                // propagate.
                try {
                    fragment.downloadLocationLauncher.launch(null)
                } catch (e: Exception) {
                    fragment.showSnackbar("Cannot open folder picker")
                }
            }
            else -> fragment.showVideoSpeedDialog()
        }
    }

    /**
     * These values must stay distinct for the when branches to work. No constant exists for the
     * video speed dialog, which any unlisted value such as 11 reaches.
     */
    companion object {
        const val ACTION_FAVORITE_CATEGORIES = 0
        const val ACTION_NEWS_LANGUAGE = 1
        const val ACTION_CLEAR_HISTORY = 2
        const val ACTION_CLEAR_CACHE = 3
        const val ACTION_CLEAR_ALL_DATA = 4
        const val ACTION_WEBSITE = 5
        const val ACTION_PRIVACY_POLICY = 6
        const val ACTION_TERMS_CONDITIONS = 7
        const val ACTION_SEARCH_ENGINE = 8
        const val ACTION_AD_BLOCKER = 9
        const val ACTION_DOWNLOAD_LOCATION = 10
    }
}
