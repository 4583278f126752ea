/*
 * The Settings screen as MainActivity opens it for OPEN_SETTINGS_PRIVACY: a
 * switch row, a choice dialog, the two clear actions and the rows that open a tab.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.LocalInternet

/**
 * Each test opens MainActivity straight on Settings and checks what a row does to preferences,
 * files or the shown URL.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var activity: MainActivity
    /**
     * A getter, so each read goes through the activity that is current.
     */
    private val settings get() = activity.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)

    private fun openSettings() {
        activity = startMain(Intent(Intent.ACTION_MAIN).putExtra("OPEN_SETTINGS_PRIVACY", true)).get()
    }

    /** The settings row titled title, as the list shows it. */
    private fun row(title: String): android.view.View {
        // Rows are only attached once laid out, and the 20000-pixel height lets every row, down to
        // the last, become a child; first throws if no row has the given title.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.setting_title).text == title }
    }

    /**
     * Presses the positive button of the newest confirmation dialog, then lets the work it posts
     * run.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun secureDnsSwitchIsStoredAndPageRequestsGoThroughTheAppsClient() {
        // Points chromux.doh_url at localhost before the activity is created.
        System.setProperty("chromux.doh_url", "https://localhost/dns-query")
        openSettings()
        LocalInternet.handler = { req -> LocalInternet.Response(200, "page of ${req.host}${req.path}", "text/html") }

        // Clicking the row's switch must persist secure_dns_enabled as true.
        row("Secure DNS (DoH)").findViewById<Switch>(R.id.setting_switch).performClick()
        assertTrue(settings.getBoolean("secure_dns_enabled", false))

        // Opens a tab and makes it current, so that web.webView exists to be checked.
        activity.handleTabSwitch(activity.addNewTab("https://news.example/", "News")); settle()
        val page = activity.web.webView!!
        // Calls the tab's WebViewClient directly for a page request, and the body it returns must
        // be the local handler's answer for that host and path.
        val answer = shadowOf(page).webViewClient.shouldInterceptRequest(page, pageRequest("https://news.example/story", false))
        assertEquals("page of news.example/story", answer!!.data.reader().readText())
        assertFalse(LocalInternet.requests.any { it.host == "1.1.1.1" })
    }

    @Test
    fun searchEngineDialogStoresTheChoice() {
        openSettings()
        row("Search Engine").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 2 of the engine list is DuckDuckGo, as the assertion below shows.
        dialog.listView.performItemClick(null, 2, 2)
        settle()

        assertEquals("DuckDuckGo", settings.getString("search_engine", null))
    }

    @Test
    fun clearCacheDeletesTheCacheFolder() {
        openSettings()
        // A file nested in a subfolder of cacheDir must also be gone after clearing.
        val cached = File(activity.cacheDir, "tab_previews/preview_1.jpg").apply { parentFile!!.mkdirs(); writeText("x") }

        row("Clear Cache").performClick()
        confirm()

        assertFalse(cached.exists())
    }

    @Test
    fun clearAllDataKeepsOnlyTheVault() {
        openSettings()
        settings.edit().putString("search_engine", "Bing").commit()
        // Three stores are seeded: one file in the vault folder, one in another folder under
        // filesDir and one in cacheDir.
        val vault = File(activity.filesDir, "secure_vault/a.enc").apply { parentFile!!.mkdirs(); writeText("v") }
        val icon = File(activity.filesDir, "site_icons/a.png").apply { parentFile!!.mkdirs(); writeText("i") }
        val cached = File(activity.cacheDir, "web_state_1.bin").apply { writeText("c") }

        row("Clear All Data").performClick()
        confirm()

        // Clear All Data spares the vault files only; other files, the cache and the settings
        // preferences are removed.
        assertTrue(vault.exists())
        assertFalse(icon.exists())
        assertFalse(cached.exists())
        assertFalse(settings.contains("search_engine"))
    }

    @Test
    fun privacyPolicyOpensTheBundledPageInATab() {
        openSettings()
        row("Privacy Policy").performClick()
        settle()

        // The policy opens from the app's bundled assets rather than from the network.
        assertEquals("file:///android_asset/privacy_policy.html", activity.shownUrl)
    }
}
