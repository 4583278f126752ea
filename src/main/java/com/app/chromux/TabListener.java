/*
 * Callbacks for tab events: a switch to one tab, or a changed tab list with the active tab's id.
 */
package com.app.chromux;

import java.util.List;

public interface TabListener {
    void onTabSwitched(TabManager.BrowserTab tab);

    void onTabsChanged(List<TabManager.BrowserTab> tabs, String activeTabId);
}
