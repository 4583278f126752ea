/*
 * Writes tab state through the TabManager's repository.
 */
package com.app.chromux

import kotlin.jvm.internal.Ref

class TabSaver(
    private val tabManager: TabManager,
    private val tabList: List<com.app.chromux.data.Tab>,
    private val activeTabId: String?,
    private val tabsRef: Ref.ObjectRef<List<com.app.chromux.data.Tab>>
) {

    suspend fun save() {
        // The third argument is read from tabsRef when save runs, not when the saver was built.
        tabManager.repository.saveTabs(tabList, activeTabId, tabsRef.element)
    }
}
