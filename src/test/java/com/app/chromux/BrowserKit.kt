/*
 * Shared steps of the browser tests (BrowserTabsTest, IntentsTest, WebPageTest, IncognitoTest):
 * start MainActivity as the system would, run the main looper, reach the shown tab and read what
 * the user would see (snackbars, the overflow menu of the web top bar).
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebResourceRequest
import android.widget.ListView
import android.widget.TextView
import androidx.work.WorkManager
import java.time.Duration
import org.json.JSONArray
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import standin.LocalInternet

internal fun settle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

internal fun startMain(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> {
    LocalInternet.start() // the news prefetch at start must not leave the machine
    // The manifest's androidx.startup provider (WorkManager), which Robolectric does not install
    installStartupProvider()
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible()
    settle()
    return controller
}

internal fun viewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

internal val MainActivity.web: WebFragment get() = findCurrentWebFragment() ?: error("no tab is shown")

internal val MainActivity.shownUrl: String? get() = shadowOf(web.webView!!).lastLoadedUrl

/** Waits (bounded) for work on the IO dispatcher, running the main looper meanwhile. */
internal fun waitUntil(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!check() && System.currentTimeMillis() < end) { settle(20); Thread.sleep(20) }
    assertTrue("condition not met in 5 s", check())
}

/** Texts of the snackbars shown in the activity's window. */
internal fun snackbars(root: View): List<String> {
    settle()
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.id == com.google.android.material.R.id.snackbar_text) out += (v as TextView).text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** Picks an item of the web top bar's 3-dot menu (a popup window listing the items), as the user does. */
internal fun MainActivity.pickMenu(itemId: Int) {
    findViewById<View>(R.id.btn_web_menu).performClick()
    settle()
    fun listIn(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }
    val list = listIn(WindowManagerGlobal.getInstance().windowViews.last())!!
    val at = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
    list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
    settle()
}

/** URLs of the tabs saved in prefs tab_manager. */
internal fun savedTabUrls(): List<String> {
    val json = RuntimeEnvironment.getApplication().getSharedPreferences("tab_manager", Context.MODE_PRIVATE).getString("tabs_json", "[]")
    return JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("url") } }
}

internal fun pageRequest(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders(): Map<String, String> = emptyMap()
}
