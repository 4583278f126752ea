/*
 * Decides what the system back gesture does in the main activity, checking first whether the
 * current fragment consumes it. On HomeFragment it closes the active tab when the tab manager can
 * go back and more than one tab is open; otherwise it requires a second press within two seconds
 * to exit. In other fragments it pops the back stack, closes the web tab or returns to the home
 * destination.
 */
package com.app.chromux

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import unnamed.BackPressHandler

class MainBackPressCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val currentFragment = activity.shownFragment()

        // A fragment implementing BackPressHandler gets the first chance, and returning true stops
        // all other handling.
        if (currentFragment is BackPressHandler && currentFragment.onBackPressed()) {
            return
        }

        if (currentFragment is HomeFragment) {
            if (activity.tabManager.canGoBack()) {
                val activeTab = activity.tabManager.getActiveTab()
                activeTab?.id?.let { currentTabId ->
                    if (activity.tabManager.getTabCount() > 1) {
                        activity.closeTab(currentTabId)
                        return
                    }
                }
            }

            if (activity.doubleBackToExitPressedOnce) {
                // While the video service is running, the task is sent to the background instead
                // of finishing every activity in the affinity.
                if (com.app.chromux.VideoPlayerService.IS_SERVICE_RUNNING) {
                    activity.moveTaskToBack(true)
                } else {
                    activity.finishAffinity()
                }
                return
            }

            activity.doubleBackToExitPressedOnce = true
            Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show()

            // The flag resets after 2000 ms, so the second press must come within two seconds to
            // exit.
            Handler(Looper.getMainLooper()).postDelayed({
                activity.doubleBackToExitPressedOnce = false
            }, 2000)
        } else {
            // WebFragment is excluded so that its back press reaches the tab logic below instead
            // of popping the fragment stack.
            if (activity.supportFragmentManager.backStackEntryCount > 0 && currentFragment !is WebFragment) {
                activity.supportFragmentManager.popBackStack()
                return
            }

            if (currentFragment is WebFragment) {
                if (activity.tabManager.canGoBack()) {
                    val activeTab = activity.tabManager.getActiveTab()
                    activeTab?.id?.let { currentTabId ->
                        activity.closeTab(currentTabId)
                    } ?: activity.tabManager.goBack()
                } else {
                    activity.openRootFragment(R.id.nav_home)
                }
            } else {
                val bottomNav = activity.findViewById<BottomNavigationView?>(R.id.bottom_navigation)
                if (bottomNav != null) {
                    if (bottomNav!!.selectedItemId != R.id.nav_home) {
                        activity.openRootFragment(R.id.nav_home)
                    } else {
                        activity.finishAffinity()
                    }
                } else {
                    activity.openRootFragment(R.id.nav_home)
                }
            }
        }
    }
}
