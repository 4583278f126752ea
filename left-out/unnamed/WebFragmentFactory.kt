/*
 * Builds a WebFragment and packs its navigation settings into its arguments Bundle under fixed
 * keys.
 */
package unnamed

import android.os.Bundle
import com.app.chromux.WebFragment

object WebFragmentFactory {
    fun newInstance(
        url: String,
        tabId: String? = null,
        incognito: Boolean = false,
        fromSearch: Boolean = false,
        origin: NavigationOrigin,
    ): WebFragment {
        val fragment = WebFragment()
        val bundle = Bundle().apply {
            putString("arg_url", url)
            putString("arg_tab_id", tabId)
            putBoolean("arg_incognito", incognito)
            // A HOME_SEARCH origin counts as from-search even when fromSearch is false.
            putBoolean("arg_from_search", fromSearch || origin == NavigationOrigin.HOME_SEARCH)
            // The enum is stored by name, so renaming a constant changes the stored string.
            putString("arg_origin", origin.name)
        }
        fragment.arguments = bundle
        return fragment
    }
}
