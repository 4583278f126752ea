/*
 * Restores saved tabs, the active id and history into a TabManager under its lock, marks it
 * loaded, then notifies observers outside the lock.
 */
package com.app.chromux

class TabLoader(
    private val tabManager: TabManager
) {

    suspend fun load() {
        val (savedTabs, savedActiveId, savedHistory) = tabManager.repository.loadTabs()

        synchronized(tabManager.lock) {
            // With no tabs yet, restore the saved ones; otherwise put them in front
            if (tabManager.tabs.isEmpty()) {
                tabManager.tabs.addAll(savedTabs)
                tabManager.activeTabId = savedActiveId
            } else {
                // Tabs opened before loading finished stay after the saved ones, and the current
                // active id is kept, so the saved tabs come back inactive.
                tabManager.tabs.addAll(0, savedTabs.map { it.copy(isActive = false) })
            }

            if (tabManager.tabHistory.isEmpty() && savedHistory.isNotEmpty()) {
                tabManager.tabHistory.addAll(savedHistory)
            }

            tabManager.ensureActiveTabConsistencyLocked()

            // Mark as loaded
            tabManager.isLoaded = true
        }

        tabManager.notifyObservers()
        tabManager.tabs.size
    }
}
