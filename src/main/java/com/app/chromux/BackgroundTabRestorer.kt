/*
 * Suspends until the tab manager finishes initializing, then seeds a Home tab if no tabs exist or
 * otherwise posts an ActivityRunnable to the UI thread, and refreshes the tab counter; any failure
 * is logged.
 */
package com.app.chromux

import android.util.Log
import unnamed.ActivityRunnable

class BackgroundTabRestorer(private val activity: MainActivity) {
    suspend fun run() {
        try {
            // Joining first ensures allTabs is read only after initialization has completed.
            activity.tabManager.initializationJob.join()
            
            if (activity.tabManager.getAllTabs().isEmpty()) {
                activity.tabManager.addTab("home://", "Home")
            } else {
                activity.runOnUiThread(ActivityRunnable(activity, 2))
            }

            activity.updateTabCounter()
        } catch (e: Exception) {
            Log.e("MainActivity", "Background tab restore failed", e)
        }
    }
}
