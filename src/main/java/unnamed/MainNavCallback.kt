/*
 * Handles three kinds of navigation callback for the main activity: a string action, a
 * bottom-navigation item selection, and a reselection of an item.
 */
package unnamed

import android.content.Intent
import com.app.chromux.HomeFragment
import com.app.chromux.IncognitoActivity
import com.app.chromux.MainActivity
import com.app.chromux.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainNavCallback(val activity: MainActivity, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val action = value as String
                // Only the two listed actions do anything, and any other string is ignored.
                when (action) {
                    "incognito" -> {
                        val intent = Intent(activity, IncognitoActivity::class.java)
                        activity.startActivity(intent)
                    }
                    "downloads" -> {
                        activity.openRootFragment(R.id.nav_downloads)
                        val navView = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
                        // Selecting the item keeps the bottom bar in step with the fragment just
                        // opened.
                        if (navView != null) navView.selectedItemId = R.id.nav_downloads
                    }
                }
                return Unit
            }
            1 -> {
                val menuItemId = (value as Number).toInt()
                val handled: Boolean

                // The main menu item only shows a menu and returns false, so it counts as not
                // handled. Every other id goes to openRootFragment, and its result is returned.
                if (menuItemId == R.id.nav_main_menu) {
                    activity.showHomeMenu()
                    handled = false
                } else {
                    if (menuItemId == R.id.nav_media) {
                        // The media item asks for missing permissions before its fragment opens.
                        val permissionHelper = activity.permissionHelper
                        permissionHelper.requestMissingPermissions()
                    }
                    handled = activity.openRootFragment(menuItemId)
                }
                return handled
            }
            else -> {
                val menuItemId = (value as Number).toInt()

                if (menuItemId == R.id.nav_home) {
                    // Reselecting home scrolls back to the top, but only when the fragment in the
                    // container is a HomeFragment.
                    val current = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
                    if (current is HomeFragment) {
                        current.scrollToTop()
                    }
                }
                return Unit
            }
        }
    }
}
