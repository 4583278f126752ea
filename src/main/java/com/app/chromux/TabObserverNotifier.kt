/*
 * Sends one tab snapshot to every listener in turn; an exception from one listener is logged and
 * the rest still receive the call.
 */
package com.app.chromux

import android.util.Log

class TabObserverNotifier(
    private val observers: List<TabListener>,
    private val activeTabId: String?,
    private val tabs: List<TabManager.BrowserTab>
) {

    fun dispatch() {
        observers.forEach { observer ->
            try {
                observer.onTabsChanged(tabs, activeTabId)
            } catch (e: Exception) {
                Log.e("TabManager", "Observer callback failed", e)
            }
        }
    }
}
