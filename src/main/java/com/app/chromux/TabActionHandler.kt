/*
 * Handles taps that TabSwitcherAdapter reports inside the tab switcher dialog. SWITCH activates
 * the tab, refreshes the counter and dismisses the dialog. CLOSE removes the tab's cached preview,
 * closes the tab in the tab manager, then refreshes the shared list, the adapter and both counts.
 */
package com.app.chromux

import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.jvm.internal.Ref
import unnamed.TabWebViewRegistry

class TabActionHandler(
    private val activity: MainActivity,
    private val dialog: DialogInterface,
    private val allTabsRef: Ref.ObjectRef<List<TabManager.BrowserTab>>,
    private val recyclerView: RecyclerView?,
    private val countView: TextView?
) : Function2<TabManager.BrowserTab, TabSwitcherAdapter.TabAction, Unit> {

    override fun invoke(tab: TabManager.BrowserTab, action: TabSwitcherAdapter.TabAction) {
        when (action) {
            TabSwitcherAdapter.TabAction.SWITCH -> {
                activity.tabManager.switchToTab(tab.id)
                activity.updateTabCounter()
                dialog.dismiss()
            }
            TabSwitcherAdapter.TabAction.CLOSE -> {
                // Delete the cached preview image of the closed tab
                try {
                    val f = File(activity.getCacheDir(), "tab_previews/preview_${tab.id}.jpg")
                    // Deletion failures, including a missing file, are ignored so that the tab
                    // still closes.
                    f.delete()
                } catch (e: Exception) {}

                // As MainActivity.closeTab does: the closed tab's page is destroyed, not left running
                TabWebViewRegistry.release(tab.id)
                activity.tabManager.closeTab(tab.id)

                // Keep the shared list reference current
                val remaining = activity.tabManager.getAllTabs()
                // Keeps the reference that TabFilterWatcher also writes in step with the tab
                // manager after a close.
                allTabsRef.element = remaining

                // Submit the remaining list directly to the adapter
                (recyclerView?.adapter as? TabSwitcherAdapter)?.submitList(remaining)

                activity.updateTabCounter()
                countView?.text = "${remaining.size} tab${if (remaining.size != 1) "s" else ""}"

                // Closing the last tab dismisses the dialog and opens the home destination.
                if (remaining.isEmpty()) {
                    dialog.dismiss()
                    activity.openRootFragment(R.id.nav_home)
                }
            }
        }
    }
}
