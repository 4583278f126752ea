/*
 * Filters the tab switcher as the user types. The trimmed query is matched case-insensitively
 * against tab titles and URLs, and an empty query restores every tab. The result is stored in the
 * shared reference, submitted to the adapter and counted in countView.
 */
package com.app.chromux

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import kotlin.jvm.internal.Ref

class TabFilterWatcher(
    private val activity: MainActivity,
    private val allTabsRef: Ref.ObjectRef<List<TabManager.BrowserTab>>,
    private val adapter: TabSwitcherAdapter,
    private val countView: TextView?
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString()?.trim() ?: ""
        val filtered = if (query.isEmpty()) {
            activity.tabManager.getAllTabs()
        } else {
            activity.tabManager.getAllTabs().filter { tab ->
                tab.title.contains(query, ignoreCase = true) || tab.url.contains(query, ignoreCase = true)
            }
        }
        allTabsRef.element = filtered
        adapter.submitList(filtered)
        // The count text uses the plural for every number except one, for example 0 tabs, 1 tab
        // and 3 tabs.
        countView?.text = "${filtered.size} tab${if (filtered.size != 1) "s" else ""}"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
