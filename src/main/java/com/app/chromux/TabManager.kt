/*
 * Keeps an in-memory list of browser tabs, the id of the active tab and a history of tab ids
 * ordered by when each was activated, all guarded by one lock. Each public change edits that state
 * inside the lock, then outside it takes a copied snapshot. The snapshot is saved through
 * TabRepository on a main-thread coroutine and pushed to registered TabListener observers. At
 * construction, loadState puts the stored tabs in front of any already added, so callers that need
 * the restored state should wait on initializationJob.
 */
package com.app.chromux

import android.content.Context

import com.app.chromux.data.TabRepository

import java.util.Collections
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import unnamed.TabWebViewRegistry

class TabManager(private val context: Context) {
    /**
     * Guards tabs, activeTabId, tabHistory and the write of isLoaded; the helpers ending in Locked
     * and hasWebViewInTabs assume the caller already holds it.
     */
    internal val lock = Any()

    /**
     * Immutable value; every change replaces the list entry with a copy, so tabs handed out never
     * change under the caller.
     */
    data class BrowserTab(
        val id: String,
        val url: String,
        val title: String,
        val favicon: String = "",
        val isActive: Boolean = false,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Persistence and the posted observer callbacks run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Set only after stored tabs are in place; until then addObserver sends no immediate state.
     */
    internal var isLoaded = false

    internal val repository = TabRepository(context)
    /**
     * Insertion-ordered set, so observers are called in the order they were added and adding one
     * twice still yields a single callback.
     */
    private val observers = Collections.synchronizedSet(LinkedHashSet<TabListener>())

    internal val tabs = mutableListOf<BrowserTab>()
    internal var activeTabId: String? = null
    /**
     * Most recent id is last; each activation removes then appends, so an id appears at most once.
     * Example: [A, B], then switchToTab(A) gives [B, A].
     */
    internal val tabHistory = LinkedList<String>()

    companion object {
        private const val TAB_LIMIT = 30
        private const val TAG = "TabManager"
    }

    /**
     * Declared after scope, repository and tabs because property initializers run in order and
     * loadState uses all three.
     */
    val initializationJob: Job = loadState()

    fun addTab(url: String, title: String = "New Tab"): BrowserTab {
        val tab: BrowserTab
        synchronized(lock) {
            // Evicting before adding caps the count: with 30 tabs the oldest goes (29), then the
            // new one makes 30.
            enforceTabLimitLocked() // Must be inside lock

            val newId = generateTabId()
            tab = BrowserTab(
                newId,
                url,
                title,
                isActive = true,
                timestamp = System.currentTimeMillis()
            )

            // Deactivate current tab
            for (i in tabs.indices) {
                if (tabs[i].isActive) {
                    tabs[i] = tabs[i].copy(isActive = false)
                }
            }

            tabs.add(tab)
            activeTabId = newId

            // Update history
            tabHistory.remove(newId)
            tabHistory.add(newId)
        }

        // Saving and notifying happen after the lock is released; each takes its own snapshot.
        persistStateAsync()
        notifyObservers()
        return tab
    }

    fun addObserver(observer: TabListener) {
        observers.add(observer)
        // Immediate state push for UI consistency
        if (isLoaded) {
            // Sends the current state right away so a new observer need not wait for the next
            // change.
            getSnapshot().let { (tabs, activeId) ->
                observer.onTabsChanged(tabs, activeId)
            }
        }
    }

    fun removeObserver(observer: TabListener) {
        observers.remove(observer)
    }

    fun canGoBack(): Boolean {
        // True when history holds a tab to return to beside the current one.
        synchronized(lock) { return tabHistory.size > 1 }
    }

    fun clearAllTabs() {
        synchronized(lock) {
            tabs.clear()
            activeTabId = null
            tabHistory.clear()
        }
        persistStateAsync()
        notifyObservers()
    }

    fun closeTab(tabId: String): Boolean {
        var success = false

        synchronized(lock) {
            // Dropping the id first keeps the fallback below from reselecting the closed tab.
            tabHistory.remove(tabId)
            val index = tabs.indexOfFirst { it.id == tabId }
            if (index != -1) {
                val wasActive = tabs.removeAt(index).id == activeTabId

                if (wasActive) {
                    activeTabId = null
                }

                // Fallback selection logic
                if (tabs.isNotEmpty() && activeTabId == null) {
                    // Prefers the most recently activated remaining tab, else the newest
                    // timestamp. Example: history [A, B, C], closing active C leaves [A, B], so B
                    // is chosen; its timestamp is refreshed, making it the newest for later
                    // eviction.
                    val nextId = tabHistory.lastOrNull()?.takeIf { hasWebViewInTabs(it) }
                        ?: tabs.maxByOrNull { it.timestamp }?.id

                    if (nextId != null) {
                        for (i in tabs.indices) if (tabs[i].isActive) tabs[i] = tabs[i].copy(isActive = false)
                        activeTabId = nextId
                        val targetIndex = tabs.indexOfFirst { it.id == nextId }
                        if (targetIndex != -1) {
                            tabs[targetIndex] = tabs[targetIndex].copy(isActive = true, timestamp = System.currentTimeMillis())
                        }
                    }
                }
                success = true
            }
        }

        if (success) {
            persistStateAsync()
            notifyObservers()
        }
        return success
    }

    fun getActiveTab(): BrowserTab? {
        // Prefers the flagged tab, else the first one; null only when there are no tabs.
        return synchronized(lock) { tabs.find { it.isActive }?.copy() ?: tabs.firstOrNull()?.copy() }
    }

    fun getAllTabs(): List<BrowserTab> {
        return synchronized(lock) { tabs.map { it.copy() } }
    }

    fun getTab(tabId: String): BrowserTab? {
        return synchronized(lock) { tabs.find { it.id == tabId }?.copy() }
    }

    fun getTabCount(): Int {
        return synchronized(lock) { tabs.size }
    }

    fun goBack(): Boolean {
        val prevId = synchronized(lock) {
            if (tabHistory.size > 1) {
                // Example: [A, B, C] drops C and yields B; switchToTab(B) then re-appends B,
                // leaving [A, B].
                tabHistory.pollLast() // Remove current
                tabHistory.peekLast() // Get new last
            } else null
        }
        return prevId?.let { switchToTab(it) } ?: false
    }

    fun setActiveTabWithoutTriggeringNavigation(tabId: String) {
        synchronized(lock) {
            val idx = tabs.indexOfFirst { it.id == tabId }
            // An unknown id changes nothing; an already active tab only moves to the end of
            // history, with no save or notification.
            if (idx == -1 || tabs[idx].isActive) {
                // If it IS active, we might still want to ensure it's at head of history
                if (idx != -1 && tabHistory.lastOrNull() != tabId) {
                    tabHistory.remove(tabId)
                    tabHistory.add(tabId)
                }
                return
            }

            // Update active states in one pass
            for (i in tabs.indices) {
                tabs[i] = tabs[i].copy(isActive = tabs[i].id == tabId)
            }

            activeTabId = tabId
            tabHistory.remove(tabId)
            tabHistory.add(tabId)
        }
        persistStateAsync()
        // Notify observers that active tab changed without triggering navigation
        scope.launch { notifyObservers() }
    }

    /**
     * Unlike the silent variant, calls onTabSwitched and then onTabsChanged directly on the
     * calling thread. An unknown id returns false with nothing changed. Timestamps are not
     * touched.
     */
    fun switchToTab(tabId: String): Boolean {
        val tab: BrowserTab?

        synchronized(lock) {
            val index = tabs.indexOfFirst { it.id == tabId }
            if (index == -1) return false

            // Deactivate all, activate target
            for (i in tabs.indices) {
                tabs[i] = tabs[i].copy(isActive = tabs[i].id == tabId)
            }

            activeTabId = tabId
            tab = tabs[index]

            tabHistory.remove(tabId)
            tabHistory.add(tabId)
        }

        persistStateAsync()
        tab?.let { t ->
            synchronized(observers) { observers.toList() }.let { set ->
                set.forEach { it.onTabSwitched(t) }
            }
            // Each observer gets a fresh copy read after the lock was released.
            synchronized(observers) { observers.toList() }.let { set ->
                set.forEach { it.onTabsChanged(getAllTabs(), activeTabId) }
            }
        }
        return tab != null
    }

    /**
     * A null favicon keeps the stored one; isActive and timestamp are kept. An unknown id causes
     * no save or notification.
     */
    fun updateTab(tabId: String, url: String, title: String, favicon: String? = null) {
        var updated = false
        synchronized(lock) {
            val index = tabs.indexOfFirst { it.id == tabId }
            if (index != -1) {
                val current = tabs[index]
                tabs[index] = current.copy(
                    url = url,
                    title = title,
                    favicon = favicon ?: current.favicon
                )
                updated = true
            }
        }
        if (updated) {
            persistStateAsync()
            notifyObservers()
        }
    }

    // --- Lifecycle & Optimization ---

    private fun enforceTabLimitLocked() {
        // Evicts the smallest timestamp, which may be the active tab; addTab then makes the new
        // tab active.
        if (tabs.size < TAB_LIMIT) return

        // Remove oldest
        val oldest = tabs.withIndex().minByOrNull { it.value.timestamp } ?: return
        val removed = tabs.removeAt(oldest.index)

        // Release the removed tab's entry in the registry
        TabWebViewRegistry.removeWebView(removed.id)
        tabHistory.remove(removed.id)

        if (removed.id == activeTabId) {
            activeTabId = null
        }
    }

    /**
     * Ensures consistent selection if active tab is missing.
     */
    internal fun ensureActiveTabConsistencyLocked() {
        // Order of preference: keep a still-present activeTabId, else a tab flagged active, else
        // flag the newest timestamp. Example: no match and no flag among tabs at 100 and 200
        // activates the 200 one.
        if (tabs.isEmpty()) {
            activeTabId = null
            return
        }
        if (tabs.any { it.id == activeTabId }) return

        // Prefer tab marked active
        val markedActive = tabs.find { it.isActive }
        if (markedActive != null) {
            activeTabId = markedActive.id
            return
        }

        // Deterministic fallback: Use newest timestamp
        tabs.maxByOrNull { it.timestamp }?.let { newest ->
            val idx = tabs.indexOf(newest)
            tabs[idx] = newest.copy(isActive = true)
            activeTabId = newest.id
        }
    }

    private fun generateTabId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Copies are made under the lock so callers can iterate freely without it.
     */
    private fun getSnapshot(): Pair<List<BrowserTab>, String?> {
        return synchronized(lock) {
            val list = ArrayList<BrowserTab>(tabs.size)
            for (t in tabs) list.add(t.copy())
            list to activeTabId
        }
    }

    /**
     * Plain membership test on tabs.
     */
    private fun hasWebViewInTabs(id: String): Boolean = tabs.any { it.id == id }

    private fun loadState(): Job {
        return scope.launch {
            // Suspends until the repository returns; tabs added before loading finished stay
            // after the restored ones, and the restored state is pushed to the observers.
            TabLoader(this@TabManager).load()
        }
    }

    /**
     * The snapshot is taken now, so later changes cannot leak into this delivery; callbacks are
     * posted and run after current main-thread work.
     */
    fun notifyObservers() {
        val (tabList, activeId) = getSnapshot()
        val obsList = observers.toList() // Snapshot for thread-safe delivery

        scope.launch(Dispatchers.Main) {
            TabObserverNotifier(obsList, activeId, tabList).dispatch()
        }
    }

    private fun persistStateAsync() {
        scope.launch {
            // Saves wait for the stored tabs to be loaded: a save before that (a link opened at a
            // cold start) wrote the new tab alone over the stored ones, and the load could then
            // read it back as a second copy.
            initializationJob.join()
            val (tabsList, id) = getSnapshot()
            // History is copied in a separate lock section from the tabs snapshot; saves are
            // launched in call order on the main thread.
            val historyList = synchronized(lock) { tabHistory.toList() }
            repository.saveTabs(tabsList, id, historyList)
        }
    }
}
