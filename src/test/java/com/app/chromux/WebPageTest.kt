/*
 * What a shown page offers, the About dialog and the JS bridge: the
 * web top bar's 3-dot menu (share, find, translate, reading, desktop, dark, fullscreen, about) and
 * the WebView's chrome and web clients as the page drives them (full-screen video, permission
 * prompts, new windows, other schemes, load and certificate errors, renderer crashes).
 */
package com.app.chromux

import android.Manifest
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowInsets
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.widget.EditText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import unnamed.TabWebViewRegistry
import unnamed.WebJsBridge

/**
 * Robolectric tests that open a page in MainActivity from a view intent and then act as the user
 * and the page would: they pick the web top bar's menu items, call the WebView's shadow chrome and
 * web clients directly, and call the ChromuxBrowser JS bridge. Each test then checks what came
 * out, such as started intents, dialogs, snackbars, saved settings, insets, loaded URLs and tab
 * counts. Every test gets a fresh activity from open(). After a click or bridge call, settle()
 * runs the work that was posted, and only then do the assertions look at the result.
 */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    /**
     * A getter, so each use looks up the application of the current test rather than keeping one
     * from an earlier run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads the same preferences file the app writes. Tests use it to check that desktop_mode was
     * saved and to turn on block_location_access.
     */
    private val settings get() = app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)

    /**
     * The default address has a query, so the escaping of '?' and '=' shows up in the translate
     * and error-page URLs checked later.
     */
    private fun open(url: String = "https://a.example/p?q=1") = startMain(viewIntent(url)).get()

    /**
     * Collects the texts of the snackbars under the decor view. If the text is missing, the
     * failure message lists every text that was found, so a wrong wording is easy to spot.
     */
    private fun MainActivity.snackbarShown(text: String) = snackbars(window.decorView).let { assertTrue(it.toString(), text in it) }

    @Test
    fun shareSendsTitleAndAddress() {
        val a = open()
        val page = a.web.webView!!
        // The title reaches the activity through the chrome client, as a real page would send it.
        // Share puts that title on the first line of the text it sends.
        shadowOf(page).webChromeClient.onReceivedTitle(page, "Monsoon news")
        a.pickMenu(R.id.action_share)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT. Its text is the title, a
        // newline, then the address.
        assertEquals("Monsoon news\nhttps://a.example/p?q=1",
            chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        // The page's scripts reach the same share, and the clipboard, through the ChromuxBrowser bridge
        val bridge = shadowOf(page).getJavascriptInterface("ChromuxBrowser") as WebJsBridge
        // The title argument is blank, yet the shared text still begins with the page's own title
        // "Monsoon news". So a blank title from a script falls back to the received title.
        bridge.shareUrl("https://a.example/other", " ")
        settle()
        assertEquals("Monsoon news\nhttps://a.example/other", shadowOf(a).nextStartedActivity
            .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        bridge.copyToClipboard("code 1234")
        settle()
        // The copied text must be the first item of the primary clip of the system clipboard.
        assertEquals("code 1234", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun findInPageSearchesAndClears() {
        val a = open()
        a.pickMenu(R.id.action_find_in_page)
        // The find dialog's custom view is the EditText that holds the search term.
        val find = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(find).view as EditText).setText("rain")
        find.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        a.snackbarShown("Searching for: rain")
        a.pickMenu(R.id.action_find_in_page)
        // The second find dialog is cleared with its neutral button, not the positive one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle()
        a.snackbarShown("Search cleared")
    }

    @Test
    fun translateAndAboutOpenNewTabs() {
        val a = open()
        a.pickMenu(R.id.action_translate)
        // The page address is percent-encoded into the u parameter (':' becomes %3A, '/' becomes
        // %2F, '?' becomes %3F, '=' becomes %3D), with source auto and target hi. A tab count of 2
        // shows the translation opened beside the page rather than replacing it.
        assertEquals("https://translate.google.com/translate?sl=auto&tl=hi&u=https%3A%2F%2Fa.example%2Fp%3Fq%3D1", a.shownUrl)
        assertEquals(2, a.tabManager.getTabCount())

        a.pickMenu(R.id.action_about)
        val about = ShadowDialog.getLatestDialog()
        // The About dialog's policy button must close the dialog and then show the privacy policy
        // bundled in the app's assets.
        about.findViewById<View>(R.id.btn_policy).performClick()
        settle()
        assertFalse(about.isShowing)
        assertEquals("file:///android_asset/privacy_policy.html", a.shownUrl)
    }

    @Test
    fun readingModeRestylesThePage() {
        val a = open()
        a.pickMenu(R.id.action_reading_mode)
        // Reading mode loads a javascript: URL that injects styling into the current page. It does
        // not navigate to a new address.
        assertTrue(a.shownUrl!!.startsWith("javascript:") && a.shownUrl!!.contains("font-family: Georgia"))
        a.snackbarShown("Reading mode activated")
    }

    @Test
    fun desktopAndFullscreenModes() {
        val a = open()
        val page = a.web.webView!!
        a.pickMenu(R.id.action_desktop_site)
        // Desktop mode swaps in a user agent containing "Windows NT", reloads the page once and
        // saves desktop_mode. The tab added next checks that new WebViews take the saved setting.
        assertTrue(page.settings.userAgentString.contains("Windows NT"))
        assertEquals(1, shadowOf(page).reloadInvocations)
        assertTrue(settings.getBoolean("desktop_mode", false))
        a.addNewTab("https://b.example/") // later tabs start as desktop too
        settle()
        assertTrue(a.web.webView!!.settings.userAgentString.contains("Windows NT"))

        a.pickMenu(R.id.action_fullscreen)
        // Fullscreen hides the status bars through the window insets. Picking the item a second
        // time shows them again.
        assertFalse(a.window.decorView.rootWindowInsets.isVisible(WindowInsets.Type.statusBars()))
        a.pickMenu(R.id.action_fullscreen)
        assertTrue(a.window.decorView.rootWindowInsets.isVisible(WindowInsets.Type.statusBars()))
    }

    @Test
    fun fullScreenVideoLeavesWithBack() {
        val a = open()
        val page = a.web.webView!!
        val video = View(a)
        var hidden = false
        // The callback sets hidden, so the test can see when the app asks the page to leave
        // full-screen video. While the video is shown, the page is GONE and the video view is
        // attached with keepScreenOn set.
        shadowOf(page).webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(View.GONE, page.visibility)
        assertTrue(video.isAttachedToWindow && video.keepScreenOn)

        // Back during full-screen video only ends the video. It calls the callback, detaches the
        // view and shows the page again, and does not go back in history or replace the WebView.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(hidden)
        assertNull(video.parent)
        assertEquals(View.VISIBLE, page.visibility)
        assertSame(page, a.web.webView) // still on the page
    }

    /**
     * A fake site request with a fixed origin that records what the app does with it. The prompt
     * names the origin's host, meet.example.
     */
    private class SiteRequest(private val wanted: String) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse("https://meet.example/room")
        override fun getResources() = arrayOf(wanted)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun sitePermissionPrompts() {
        // Only CAMERA is granted in Android beforehand, so the camera request needs just the site
        // prompt. The microphone request must also go through Android's own dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val a = open()
        val chrome = shadowOf(a.web.webView!!).webChromeClient

        val camera = SiteRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        chrome.onPermissionRequest(camera)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        // The prompt names the origin's host and "Camera" for RESOURCE_VIDEO_CAPTURE. Accepting it
        // grants exactly the requested resource and shows the camera indicator.
        assertEquals("meet.example wants to access your Camera.", shadowOf(prompt).message)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), camera.granted)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.img_camera_indicator).visibility)

        // Without Android's microphone permission, Android is asked first; refused there, the site is refused
        val mic = SiteRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        chrome.onPermissionRequest(mic)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // Accepting the site prompt for the microphone first asks Android for RECORD_AUDIO.
        // Feeding back PERMISSION_DENIED for that request code must end in deny() on the site
        // request.
        val asked = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        settle()
        assertTrue(mic.denied)

        // Location: asked, unless the setting blocks it
        val answers = mutableListOf<Boolean>()
        // The callback records each allow answer. The first prompt is accepted, so it gives true.
        // Once block_location_access is saved, the second prompt is answered false at once, with
        // no dialog to click, which gives the expected list [true, false].
        val callback = GeolocationPermissions.Callback { _, allow, _ -> answers += allow }
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        settings.edit().putBoolean("block_location_access", true).commit()
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback)
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun newWindowsOpenAsTabsAndOtherSchemesGoToApps() {
        val a = open()
        val page = a.web.webView!!
        // A new window is requested the way WebView does it: the message carries a
        // WebViewTransport, and the client returns true after putting a popup WebView in it. The
        // popup's first navigation opens as a new tab (count 2), and the popup is then destroyed.
        val transport = page.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(shadowOf(page).webChromeClient.onCreateWindow(page, false, true, message))
        val popup = transport.webView
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, pageRequest("https://popup.example/offer")))
        settle()
        assertEquals("https://popup.example/offer", a.shownUrl)
        assertEquals(2, a.tabManager.getTabCount())
        assertTrue(shadowOf(popup).wasDestroyCalled())

        val shown = a.web.webView!!
        val client = shadowOf(shown).webViewClient
        // A mailto link is handled by starting an activity with that URI as its data, and it is
        // not loaded in the page.
        assertTrue(client.shouldOverrideUrlLoading(shown, pageRequest("mailto:help@chromux.example")))
        assertEquals("mailto:help@chromux.example", shadowOf(a).nextStartedActivity.dataString)
        // No app takes intent:// here, so its web fallback loads in the page
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(shown,
            pageRequest("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fzxing.example%2Fscan;end")))
        assertEquals("https://zxing.example/scan", shadowOf(shown).lastLoadedUrl)
    }

    @Test
    fun loadErrorsSslErrorsAndRendererCrashes() {
        val a = open("https://down.example/x?y=1")
        val page = a.web.webView!!
        val client = shadowOf(page).webViewClient
        // A stub error with code -2 and a fixed description. Both appear in the error page URL
        // below.
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // The failing request is not the main frame, so the page keeps its last loaded URL.
        client.onReceivedError(page, pageRequest("https://cdn.example/ad.js", mainFrame = false), error)
        assertEquals("https://down.example/x?y=1", shadowOf(page).lastLoadedUrl) // a failed script leaves the page
        client.onReceivedError(page, pageRequest("https://down.example/x?y=1"), error)
        // A main-frame failure loads the bundled error page. The description, the code and the
        // failing address go into its query, each percent-encoded.
        assertEquals("file:///android_asset/error_page.html?desc=net%3A%3AERR_NAME_NOT_RESOLVED&code=-2&url=https%3A%2F%2Fdown.example%2Fx%3Fy%3D1",
            shadowOf(page).lastLoadedUrl)

        var cancelled = false
        // The SSL error itself is null here. The handler must be cancelled, never allowed to
        // proceed, and a snackbar reports the block.
        client.onReceivedSslError(page, object : SslErrorHandler() { override fun cancel() { cancelled = true } }, null)
        assertTrue(cancelled)
        a.snackbarShown("SSL Certificate Error: Connection Blocked")

        // The tab id is read before the crash, so the registry can be checked under the same id
        // afterwards.
        val tabId = a.web.tabId!!
        // Returning true marks the renderer crash as handled. The activity then destroys the dead
        // WebView, registers a fresh one for the same tab and reloads the last address in it.
        assertTrue(client.onRenderProcessGone(page, null))
        settle()
        val fresh = a.web.webView!!
        assertNotSame(page, fresh)
        assertTrue(shadowOf(page).wasDestroyCalled())
        assertSame(fresh, TabWebViewRegistry.webViews[tabId])
        assertEquals("https://down.example/x?y=1", shadowOf(fresh).lastLoadedUrl)
        a.snackbarShown("Page reloaded after crash")
    }
}
