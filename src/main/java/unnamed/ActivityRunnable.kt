/*
 * Runs one MainActivity action chosen by code: 0 updates the ad slot, 1 sends the task to the
 * back (the delayed resurrect_in_background move), 2 refreshes the tab counter, and any other
 * value resets doubleBackToExitPressedOnce.
 */
package unnamed

import com.app.chromux.MainActivity

class ActivityRunnable(
    val activity: MainActivity,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> activity.actuallyUpdateAdVisibility()
            1 -> activity.moveTaskToBack(true)
            2 -> activity.updateTabCounter()
            else -> activity.doubleBackToExitPressedOnce = false
        }
    }
}
