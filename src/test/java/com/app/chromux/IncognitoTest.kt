/*
 * Incognito browsing: the home menu starts IncognitoActivity, whose search opens a
 * private WebFragment that keeps no storage, cache, third-party cookies or history, and whose
 * page is destroyed when the window closes.
 */
package com.app.chromux

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.HistoryManager

@RunWith(RobolectricTestRunner::class)
class IncognitoTest {

    @Test
    fun privatePagesKeepNothing() {
        val main = startMain(viewIntent("https://public.example/")).get()
        main.showHomeMenu()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_menu_incognito).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(IncognitoActivity::class.java.name, started.component!!.className)

        val window = Robolectric.buildActivity(IncognitoActivity::class.java, started).setup()
        val search = window.get().findViewById<EditText>(R.id.et_search_private)
        search.setText("gift ideas")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        val private = window.get().supportFragmentManager.findFragmentById(R.id.incognito_fragment_container) as WebFragment
        val page = private.webView!!
        assertEquals("https://www.google.com/search?q=gift%20ideas", shadowOf(page).lastLoadedUrl)
        assertFalse(page.settings.domStorageEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, page.settings.cacheMode)
        assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(page))
        assertEquals(WebSettings.FORCE_DARK_ON, page.settings.forceDark)
        assertEquals(1, main.tabManager.getTabCount()) // the normal window's tabs are untouched

        // Finished pages: the private one is not recorded, the normal one is
        shadowOf(page).webViewClient.onPageFinished(page, "https://private.example/")
        val normal = main.web.webView!!
        shadowOf(normal).webViewClient.onPageFinished(normal, "https://public.example/")
        val ctx = RuntimeEnvironment.getApplication()
        waitUntil { HistoryManager.getHistory(ctx).any { it.url == "https://public.example/" } }
        assertFalse(HistoryManager.getHistory(ctx).any { it.url == "https://private.example/" })

        // Back with no page history closes the window, and its page is destroyed
        window.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(window.get().isFinishing)
        window.pause().stop().destroy()
        assertTrue(shadowOf(page).wasDestroyCalled())
    }
}
