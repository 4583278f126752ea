/*
 * Stores the browser tab list, the active tab id and the tab-history ids as JSON strings in
 * private SharedPreferences. saveTabs turns all three into JSON and writes them in one edit.
 * loadTabs reads them back on the IO dispatcher and returns them as a Triple. Any failure while
 * reading gives empty lists and a null active id rather than a partial result.
 */
package com.app.chromux.data

import android.content.Context
import android.content.SharedPreferences
import com.app.chromux.TabManager.BrowserTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class TabRepository(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Missing or empty keys give empty lists and a null active id. A tab without id or url throws,
     * and then the whole load returns empty, even tabs parsed before it. Missing optional fields
     * fall back to "New Tab", an empty favicon, false, and the current time at load.
     */
    suspend fun loadTabs(): Triple<List<BrowserTab>, String?, List<String>> = withContext(Dispatchers.IO) {
        val tabs = mutableListOf<BrowserTab>()
        val tabHistory = mutableListOf<String>()

        try {
            val tabsJson = prefs.getString(KEY_TABS, null)
            val activeTabId = prefs.getString(KEY_ACTIVE_TAB_ID, null)
            val historyJson = prefs.getString(KEY_TAB_HISTORY, null)

            if (!tabsJson.isNullOrEmpty()) {
                val jsonArray = JSONArray(tabsJson)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    tabs.add(
                        BrowserTab(
                            id = jsonObject.getString("id"),
                            url = jsonObject.getString("url"),
                            title = jsonObject.optString("title", "New Tab"),
                            favicon = jsonObject.optString("favicon", ""),
                            isActive = jsonObject.optBoolean("isActive", false),
                            timestamp = jsonObject.optLong("timestamp", System.currentTimeMillis())
                        )
                    )
                }
            }

            if (!historyJson.isNullOrEmpty()) {
                val jsonArray = JSONArray(historyJson)
                for (i in 0 until jsonArray.length()) {
                    tabHistory.add(jsonArray.getString(i))
                }
            }

            // The active id is returned as stored and is not checked against the loaded tabs.
            Triple(tabs, activeTabId, tabHistory)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to load tabs", e)
            Triple(emptyList(), null, emptyList())
        }
    }

    /**
     * Leaving out tabHistory stores an empty history array and overwrites any saved history.
     */
    suspend fun saveTabs(tabs: List<BrowserTab>, activeTabId: String?, tabHistory: List<String> = emptyList()) {
        withContext(Dispatchers.IO) {
            try {
                val jsonArray = JSONArray()
                for (tab in tabs) {
                    val jsonObject = JSONObject().apply {
                        put("id", tab.id)
                        put("url", tab.url)
                        put("title", tab.title)
                        put("favicon", tab.favicon)
                        put("isActive", tab.isActive)
                        put("timestamp", tab.timestamp)
                    }
                    jsonArray.put(jsonObject)
                }

                val jsonHistoryArray = JSONArray()
                for (historyId in tabHistory) {
                    jsonHistoryArray.put(historyId)
                }

                // One editor writes all three keys together. apply updates memory at once and
                // writes to disk in the background. A null activeTabId removes that key, so the
                // next load reads null.
                prefs.edit()
                    .putString(KEY_TABS, jsonArray.toString())
                    .putString(KEY_ACTIVE_TAB_ID, activeTabId)
                    .putString(KEY_TAB_HISTORY, jsonHistoryArray.toString())
                    .apply()
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Failed to save tabs", e)
            }
        }
    }

    /**
     * Load and save share these keys and the preferences name. Renaming any of them leaves data
     * already stored under the old name unread.
     */
    companion object {
        private const val TAG = "TabRepository"
        private const val PREFS_NAME = "tab_manager"
        private const val KEY_TABS = "tabs_json"
        private const val KEY_ACTIVE_TAB_ID = "active_tab_id"
        private const val KEY_TAB_HISTORY = "tab_history_json"
    }
}
