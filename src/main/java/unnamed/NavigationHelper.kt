/*
 * Changes the bottom navigation bar's selected item from code, holding updatingSelection true only
 * while the assignment runs; a missing bar or an item already selected leaves everything
 * unchanged.
 */
package unnamed

import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.app.chromux.R

class NavigationHelper(val activity: AppCompatActivity) {
    // Set while the selection is changed from code
    var updatingSelection = false

    fun selectNavItem(itemId: Int) {
        try {
            val bottomNav = activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
            if (bottomNav != null && bottomNav.selectedItemId != itemId) {
                updatingSelection = true
                bottomNav.selectedItemId = itemId
                updatingSelection = false
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed, so callers never see an exception.
            Log.e("NavigationHelper", "Error updating bottom navigation", e)
        }
    }
}
