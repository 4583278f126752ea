/*
 * Drives privacy settings through the real Settings screen and checks their effect on pages opened
 * in MainActivity: the HTTPS-only warning, the anti-fingerprinting script, location blocking, the
 * spoofed IP headers, and clearing data from the web menu. toggle reaches each switch as a user
 * would: home menu, then Settings, then the titled row. Each check builds a fresh MainActivity
 * after toggling, so a setting takes effect on the next activity started. No page really loads, so
 * the WebView clients' callbacks are called directly through their shadows.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import java.io.File
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LocalInternet

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {

    @Before
    fun setUp() {
        LocalInternet.start()
        // The manifest's androidx.startup provider (WorkManager), which Robolectric does not install
        installStartupProvider()
    }

    /**
     * Runs pending main-looper work; each UI step is followed by it so dialogs and clicks settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * ACTION_MAIN when no URL is given, otherwise ACTION_VIEW for that URL.
     */
    private fun start(url: String? = null) = Robolectric.buildActivity(MainActivity::class.java,
        if (url == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get().also { idle() }

    private fun page(a: MainActivity): WebView = a.findCurrentWebFragment()!!.webView!!

    /** Flips a switch of the Settings screen (home menu → Settings) as the user does. */
    private fun toggle(a: MainActivity, title: String) {
        a.showHomeMenu(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_menu_settings).performClick(); idle()
        // Measuring and laying out at 20,000 px gives every row a view holder. Unlaid rows have
        // none, and mapNotNull skips them.
        val list = a.findViewById<RecyclerView>(R.id.recycler_view).apply { measure(0, 0); layout(0, 0, 1000, 20000) }
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .first { it.findViewById<TextView>(R.id.setting_title).text == title }
            .findViewById<CompoundButton>(R.id.setting_switch).performClick()
        idle()
    }

    @Test
    fun httpsOnlyModeWarnsBeforeAnInsecurePage() {
        toggle(start(), "HTTPS-Only Mode")
        val a = start("https://example.org/")
        val wv = page(a)

        // A plain-http start raises the warning, and the last loaded URL is still the https page.
        shadowOf(wv).webViewClient.onPageStarted(wv, "http://plain.example/", null); idle()
        val warning = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Insecure Connection blocked", shadowOf(warning).title)
        assertEquals("https://example.org/", shadowOf(wv).lastLoadedUrl)

        // The neutral button goes on to the insecure URL. Starting it again shows no new dialog,
        // so the warning is not repeated for it.
        warning.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick(); idle()
        assertEquals("http://plain.example/", shadowOf(page(a)).lastLoadedUrl)
        shadowOf(page(a)).webViewClient.onPageStarted(page(a), "http://plain.example/", null); idle()
        assertEquals(warning, ShadowDialog.getLatestDialog())
    }

    @Test
    fun antiFingerprintingAndLocationBlockingActOnPages() {
        val before = start("https://example.org/")
        // Before toggling, no script runs on page finish and a location request shows a prompt.
        shadowOf(page(before)).webViewClient.onPageFinished(page(before), "https://example.org/")
        assertEquals(null, shadowOf(page(before)).lastEvaluatedJavascript)
        shadowOf(page(before)).webChromeClient.onGeolocationPermissionsShowPrompt("https://example.org/") { _, _, _ -> }
        assertEquals("Location Request", shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).title)

        toggle(before, "Anti-Fingerprinting")
        toggle(before, "Block Location Access")
        val a = start("https://example.org/")
        shadowOf(page(a)).webViewClient.onPageFinished(page(a), "https://example.org/")
        // With anti-fingerprinting on, the injected script pins the time zone to UTC.
        assertTrue(shadowOf(page(a)).lastEvaluatedJavascript.contains("options.timeZone = 'UTC'"))
        var allowed: Boolean? = null
        val dialogs = ShadowDialog.getShownDialogs().size
        shadowOf(page(a)).webChromeClient.onGeolocationPermissionsShowPrompt("https://example.org/") { _, allow, _ -> allowed = allow }
        // With blocking on, geolocation is denied at once and no dialog is added.
        assertEquals(false, allowed)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun ipMaskingSendsOneSpoofedPublicAddressUntilTurnedOff() {
        // IP masking is on by default.
        val a = start("https://example.org/")
        val headers = shadowOf(page(a)).lastAdditionalHttpHeaders
        // The same spoofed address is sent in four headers, with Forwarded in its "for=" form.
        val ip = headers.getValue("X-Forwarded-For")
        assertEquals(ip, headers["X-Real-IP"])
        assertEquals(ip, headers["Client-IP"])
        assertEquals("for=$ip", headers["Forwarded"])
        // A literal address is parsed without a DNS lookup. The check rules out private, loopback
        // and link-local ranges.
        val address = InetAddress.getByName(ip)
        assertFalse(address.isSiteLocalAddress || address.isLoopbackAddress || address.isLinkLocalAddress)

        toggle(a, "Enable IP Masking")
        val b = start("https://example.org/")
        // With masking off, only the DNT header is left.
        assertEquals(mapOf("DNT" to "1"), shadowOf(page(b)).lastAdditionalHttpHeaders)
    }

    @Test
    fun clearDataFromWebMenuKeepsOnlyTheVault() {
        // Seeds a cookie, a bookmarks key, a site_icons file and a secure_vault file.
        val a = start("https://example.org/")
        CookieManager.getInstance().setCookie("https://example.org", "sid=1")
        a.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit().putString("bookmarks", "[]").commit()
        File(a.filesDir, "site_icons").apply { mkdirs(); File(this, "x.png").writeText("x") }
        val vault = File(a.filesDir, "secure_vault").apply { mkdirs(); File(this, "a.enc").writeText("x") }

        a.findViewById<View>(R.id.btn_web_menu).performClick(); idle()
        // The popup's content is either the ListView itself or a group whose first child is it.
        val menu = shadowOf(a.application).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        // Clicks the position whose MenuItem id is action_clear_data.
        menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.action_clear_data }, 0)
        idle()

        // Cookies, the bookmarks key and site_icons are cleared, while the vault file stays.
        assertEquals("Browser data cleared", ShadowToast.getTextOfLatestToast())
        assertFalse(a.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).contains("bookmarks"))
        assertFalse(File(a.filesDir, "site_icons").exists())
        assertTrue(File(vault, "a.enc").exists())
        assertEquals(null, CookieManager.getInstance().getCookie("https://example.org"))
    }
}
