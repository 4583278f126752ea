/*
 * MainActivity's intent handling: links, shared text, web searches and open-URL
 * requests from other apps and from the app's own broadcast each end as a tab showing the page.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import com.app.chromux.receiver.OpenUrlReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntentsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun linkFromAnotherAppOpensInNewSavedTab() {
        val controller = startMain(viewIntent("https://example.com/news?id=7"))
        val a = controller.get()

        assertEquals("https://example.com/news?id=7", a.shownUrl)
        assertEquals("https://example.com/news?id=7", a.findViewById<android.widget.TextView>(R.id.txt_current_url).text)
        assertEquals(a.tabManager.getAllTabs().toString(), 1, a.tabManager.getTabCount())
        waitUntil { savedTabUrls() == listOf("https://example.com/news?id=7") }
        assertEquals(a.tabManager.getActiveTab()!!.id,
            app.getSharedPreferences("tab_manager", Context.MODE_PRIVATE).getString("active_tab_id", null))

        // A rotation or theme change recreates the activity with the same intent; the link is
        // not opened a second time
        controller.recreate()
        settle(1000)
        val recreated = controller.get()
        assertEquals(recreated.tabManager.getAllTabs().toString(), 1, recreated.tabManager.getTabCount())
        assertEquals(listOf("https://example.com/news?id=7"), savedTabUrls())
    }

    @Test
    fun sharedTextIsSearchedAndSharedLinkOpened() {
        val controller = startMain(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "best chai recipe"))
        val a = controller.get()
        assertEquals("https://www.google.com/search?q=best%20chai%20recipe", a.shownUrl)

        // A second share reaches the running activity through onNewIntent
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://blog.example/post"))
        settle()
        assertEquals("https://blog.example/post", a.shownUrl)
        assertEquals(2, a.tabManager.getTabCount())
    }

    @Test
    fun webSearchIntentUsesTheChosenEngine() {
        app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit().putString("search_engine", "DuckDuckGo").commit()
        val a = startMain(Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "rain & wind")).get()
        assertEquals("https://duckduckgo.com/?q=rain%20%26%20wind", a.shownUrl)
    }

    @Test
    fun openUrlBroadcastAndActionOpenTabs() {
        // The broadcast goes to the manifest's OpenUrlReceiver, which starts MainActivity
        app.sendBroadcast(Intent("com.app.chromux.OPEN_URL").setPackage(app.packageName).putExtra("url", "https://shop.example/deal"))
        settle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("https://shop.example/deal", started.getStringExtra("open_url"))
        assertEquals("https://shop.example/deal", startMain(started).get().shownUrl)

        val a = startMain(Intent("com.app.chromux.OPEN_URL").putExtra("url", "https://docs.example/start")).get()
        assertEquals("https://docs.example/start", a.shownUrl)

        // A URL the receiver cannot open starts nothing and says so
        shadowOf(app).clearNextStartedActivities()
        OpenUrlReceiver().onReceive(app, Intent("com.app.chromux.OPEN_URL").putExtra("url", "ftp://files.example/a"))
        assertEquals("Invalid URL format", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun unsafeLinksAreRefusedAndExtrasAreHonoured() {
        // localhost is never opened: the home screen shows instead
        val home = startMain(viewIntent("http://localhost:8080/admin")).get()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
        assertFalse(home.tabManager.getAllTabs().any { it.url.contains("localhost") })

        // A price alert names its page in the OPEN_URL extra
        val alert = startMain(Intent(app, MainActivity::class.java).putExtra("OPEN_URL", "https://shop.example/p/9")).get()
        assertEquals("https://shop.example/p/9", alert.shownUrl)

        // resurrect_in_background sends the task behind others
        val back = startMain(viewIntent("https://example.com/").putExtra("resurrect_in_background", true)).get()
        assertTrue(shadowOf(back).isTaskMovedToBack)
        assertFalse(back.intent.hasExtra("resurrect_in_background"))
    }

    @Test
    fun backFromASectionAnIntentOpenedAtAColdStartShowsHome() {
        val main = startMain(Intent(app, MainActivity::class.java).putExtra("OPEN_ADBLOCK", true)).get()
        assertTrue(main.shownFragment() is AdBlockerFragment)
        main.onBackPressedDispatcher.onBackPressed(); settle()
        assertTrue(main.shownFragment() is HomeFragment)
    }
}
