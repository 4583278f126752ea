/*
 * The ad blocker: a shown tab's WebView client answers the page's requests from
 * the adblock.txt and built-in host lists, injects the YouTube skipper, and AdBlockerFragment shows
 * the stats and drives the switches.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AdBlockManager

/**
 * Each test launches MainActivity under Robolectric and reads the shared preferences of the
 * Robolectric application directly.
 */
@RunWith(RobolectricTestRunner::class)
class AdBlockTest {

    private lateinit var activity: MainActivity
    /**
     * A fresh getter, so every access reads the stats file of the running application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val stats get() = app.getSharedPreferences("AdBlockStats", Context.MODE_PRIVATE)

    /** A shown page tab, once the block lists are loaded. */
    private fun openPage(): WebView {
        // The wait ensures that the block lists have taken effect before any request is tested.
        activity = startMain(viewIntent("https://news.example/")).get()
        waitUntil { "analytics.yahoo.com" in AdBlockManager.seenUrls }
        return activity.web.webView!!
    }

    /**
     * Calls the shown tab's client directly, as WebView would for that request; a null answer lets
     * the request load normally.
     */
    private fun WebView.fetch(url: String, mainFrame: Boolean = false) =
        shadowOf(this).webViewClient.shouldInterceptRequest(this, pageRequest(url, mainFrame))

    /**
     * Adds hits not yet flushed to the stored count, so a block counts even before it is written.
     */
    private fun blockedTotal() = stats.getLong("blocked_count", 0) + AdBlockManager.pendingHits.get()

    @Test
    fun listedHostsGetAnEmptyAnswerAndAreCounted() {
        val page = openPage()
        val before = blockedTotal()

        val answer = page.fetch("https://analytics.yahoo.com/p.gif")
        // A blocked request gets a response with an empty body rather than null.
        assertEquals(-1, answer!!.data.read())
        assertNull(page.fetch("https://cdn.news.example/app.js"))
        // The total rises by exactly one, so the unblocked request was not counted.
        assertEquals(before + 1, blockedTotal())
    }

    @Test
    fun blockingRules() {
        val page = openPage()
        // Each message names the rule: a main frame, a bot check and a safe service pass even on
        // listed hosts, while a subdomain of a listed host is blocked.
        assertNull("main frame", page.fetch("https://analytics.yahoo.com/", mainFrame = true))
        assertNull("bot check", page.fetch("https://ads.pubmatic.com/captcha/check.js"))
        assertNotNull("parent listed", page.fetch("https://a.b.hotjar.com/x.js"))
        assertNull("safe service", page.fetch("https://ads.googleapis.com/pagead/x.js"))
        // URL patterns decide per request, not for the whole host
        assertNull(page.fetch("https://www.video.example/player.js"))
        assertNotNull(page.fetch("https://www.video.example/api/stats/ads?id=1"))
        // A block on one path leaves later requests to other paths of the same host open.
        assertNull(page.fetch("https://www.video.example/player2.js"))
    }

    @Test
    fun youtubeSkipperIsInjectedOnYoutubePages() {
        val page = openPage()
        val client = shadowOf(page).webViewClient

        client.onPageFinished(page, "https://m.youtube.com/watch?v=1"); settle()
        assertTrue(shadowOf(page).lastEvaluatedJavascript.contains("__chromuxAdSkipperActive"))

        // With YouTube blocking off, a new tab's history update on a watch page injects no script.
        app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit().putBoolean("youtube_ad_blocking", false).commit()
        activity.handleTabSwitch(activity.addNewTab("https://m.youtube.com/", "YT")); settle()
        val next = activity.web.webView!!
        shadowOf(next).webViewClient.doUpdateVisitedHistory(next, "https://m.youtube.com/watch?v=2", false)
        assertNull(shadowOf(next).lastEvaluatedJavascript)
    }

    @Test
    fun dashboardShowsStatsAndItsSwitchesTakeEffect() {
        // Pending hits are flushed first, so the values set next are what the dashboard shows.
        AdBlockManager.flushHits(app)
        stats.edit().putLong("blocked_count", 40).putLong("data_saved", 2L * 1024 * 1024).commit()
        activity = startMain(Intent(Intent.ACTION_MAIN).putExtra("OPEN_ADBLOCK", true)).get()
        assertEquals("40", activity.findViewById<TextView>(R.id.txt_ads_blocked).text)
        // 2 × 1024 × 1024 bytes is shown as "2.0 MB".
        assertEquals("2.0 MB", activity.findViewById<TextView>(R.id.txt_data_saved).text)

        activity.findViewById<View>(R.id.switch_social).performClick()
        assertFalse(app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).getBoolean("social_ad_blocking", true))

        activity.handleTabSwitch(activity.addNewTab("https://news.example/", "News")); settle()
        val page = activity.web.webView!!
        // After the social switch is off, the social host passes while the ad host is still
        // blocked.
        assertNull(page.fetch("https://connect.facebook.net/sdk.js"))
        assertNotNull(page.fetch("https://googleads.g.doubleclick.net/x.js"))
    }
}
