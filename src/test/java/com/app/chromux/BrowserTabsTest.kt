/*
 * Browser tabs, with the double-back exit: tabs opened through MainActivity,
 * the tab switcher dialog, tabs and page state restored at the next launch, and top-bar
 * navigation.
 */
package com.app.chromux

import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.TabWebViewRegistry

@RunWith(RobolectricTestRunner::class)
class BrowserTabsTest {

    @Test
    fun urlOrSearchOpensInNewTab() {
        val a = startMain().get()
        a.addNewTab("example.org/docs", "Docs")
        settle()
        assertEquals("https://example.org/docs", a.shownUrl)
        assertEquals("https://example.org/docs", a.findViewById<TextView>(R.id.txt_current_url).text)
        assertEquals("2", a.findViewById<TextView>(R.id.txt_tab_count).text) // the Home tab and this one
        assertEquals(1, a.supportFragmentManager.fragments.count { it is WebFragment })
        waitUntil { "https://example.org/docs" in savedTabUrls() }

        // Text without a dot is searched for
        a.addNewTab("monsoon forecast")
        settle()
        assertEquals("https://www.google.com/search?q=monsoon%20forecast", a.shownUrl)
    }

    @Test
    fun tabSwitcherFiltersSwitchesAndCloses() {
        val a = startMain(viewIntent("https://one.example/")).get()
        a.addNewTab("https://two.example/", "Two")
        settle()
        val (one, two) = a.tabManager.getAllTabs()
        val preview = File(a.cacheDir, "tab_previews/preview_${one.id}.jpg").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
        val oneView = TabWebViewRegistry.webViews[one.id]!!
        val twoView = TabWebViewRegistry.webViews[two.id]!!

        a.findViewById<TextView>(R.id.txt_tab_count).performClick()
        settle()
        var dialog = ShadowDialog.getLatestDialog()
        val count = dialog.findViewById<TextView>(R.id.txt_tab_count)
        assertEquals(a.tabManager.getAllTabs().toString(), "2 tabs", count.text)
        dialog.findViewById<EditText>(R.id.et_search_tabs).setText("TWO.example")
        settle()
        assertEquals("1 tab", count.text)
        dialog.findViewById<EditText>(R.id.et_search_tabs).setText("")
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_tabs)
        waitUntil { list.adapter!!.itemCount == 2 } // the list is compared off the main thread

        // Tap the first tab: it is shown again and the dialog closes
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        assertFalse(dialog.isShowing)
        assertEquals(one.id, a.web.tag)

        // Close it from a new switcher: its preview goes, the other tab is shown
        a.findViewById<TextView>(R.id.txt_tab_count).performClick()
        settle()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.recycler_tabs).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.btn_close_tab).performClick()
        settle()
        assertFalse(preview.exists())
        assertEquals(listOf(two.id), a.tabManager.getAllTabs().map { it.id })
        assertEquals(two.id, a.web.tag)
        assertTrue("closed tab's page keeps running", shadowOf(oneView).wasDestroyCalled())
        waitUntil { savedTabUrls() == listOf("https://two.example/") }

        // Close all, after confirming: no tabs, Home shown
        dialog.findViewById<View>(R.id.btn_close_all).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(dialog.isShowing)
        assertEquals(0, a.tabManager.getTabCount())
        assertTrue(shadowOf(twoView).wasDestroyCalled())
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
    }

    @Test
    fun tabsAndPageStateComeBackAtNextLaunch() {
        val first = startMain(viewIntent("https://a.example/"))
        val tab = first.get().tabManager.getActiveTab()!!
        waitUntil { savedTabUrls() == listOf("https://a.example/") }
        shadowOf(first.get().web.webView!!).pushEntryToHistory("https://a.example/")
        shadowOf(first.get().web.webView!!).pushEntryToHistory("https://a.example/second")
        first.pause().stop().destroy()
        TabWebViewRegistry.webViews.clear() // the process ends; only prefs and cache files stay

        // The next launch opens a link from another app: it joins the stored tab
        val a = startMain(viewIntent("https://b.example/")).get()
        assertEquals(2, a.tabManager.getTabCount())
        assertEquals(tab.id, a.tabManager.getAllTabs()[0].id)
        assertEquals("https://b.example/", a.tabManager.getActiveTab()!!.url)
        waitUntil { savedTabUrls() == listOf("https://a.example/", "https://b.example/") }
        a.switchToTab(tab.id)
        settle()
        // The page comes back from cache/web_state_<id>.bin, with its history
        assertEquals("https://a.example/second", a.web.webView!!.url)
        assertTrue(a.web.canGoBack())
    }

    @Test
    fun tabLimitsEvictOldestTabsAndFragments() {
        val a = startMain(viewIntent("https://t0.example/")).get()
        val firstId = a.tabManager.getActiveTab()!!.id
        for (i in 1..30) { a.addNewTab("https://t$i.example/"); settle(50) }
        settle()
        assertEquals(30, a.tabManager.getTabCount())
        assertFalse(a.tabManager.getAllTabs().any { it.id == firstId })
        assertEquals(10, a.supportFragmentManager.fragments.count { it is WebFragment })
    }

    @Test
    fun topBarNavigatesThePage() {
        val a = startMain(viewIntent("https://a.example/")).get()
        val page = a.web.webView!!
        shadowOf(page).pushEntryToHistory("https://a.example/")
        shadowOf(page).pushEntryToHistory("https://a.example/next") // the user followed a link

        a.findViewById<View>(R.id.btn_back).performClick()
        assertEquals("https://a.example/", page.url)
        a.findViewById<View>(R.id.btn_forward).performClick()
        assertEquals("https://a.example/next", page.url)
        a.findViewById<View>(R.id.btn_refresh).performClick()
        assertEquals(1, shadowOf(page).reloadInvocations)

        // Editing the address: words become a search
        a.findViewById<View>(R.id.omnibox_container).performClick()
        val edit = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(edit).view as EditText).setText("  weather delhi ")
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("https://www.google.com/search?q=weather%20delhi", shadowOf(page).lastLoadedUrl)

        // Back with no page history left leaves the tab for Home
        a.findViewById<View>(R.id.btn_back).performClick()
        a.findViewById<View>(R.id.btn_back).performClick()
        settle()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
    }

    @Test
    fun backTwiceOnHomeExits() {
        val a = startMain().get()
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        settle(2100) // too slow: the first press is forgotten
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
