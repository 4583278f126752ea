/*
 * Ludo: the Home shortcut starts GameActivity on the bundled page; two back presses
 * within two seconds leave it, and the page's home:// or about:blank link closes it.
 */
package com.app.chromux

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Each test creates its own GameActivity or MainActivity through Robolectric, so a finished
 * activity from one step never carries over into the next check.
 */
@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so the WebView is
     * inflated and its first URL is requested before any assertion reads it.
     */
    private fun startGame(intent: Intent) = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()

    private fun GameActivity.page() = findViewById<WebView>(R.id.gameWebView)

    @Test
    @Suppress("DEPRECATION")
    fun ludoShortcutOpensTheGameAndDoubleBackLeavesIt() {
        val main = startMain().get()
        main.findViewById<View>(R.id.shortcut_ludo).performClick()
        // MainActivity can start more than one activity, so this drains every recorded start until
        // the queue returns null. It keeps the first one aimed at GameActivity. If none is found,
        // first throws and the test fails.
        val started = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == GameActivity::class.java.name }
        val game = startGame(started)
        assertEquals("file:///android_asset/ludo.html", shadowOf(game.page()).lastLoadedUrl)

        // The first press only warns with a toast and leaves the activity running.
        game.onBackPressed()
        assertEquals("Press back again to exit game", ShadowToast.getTextOfLatestToast())
        // Moving the fake clock 2100 ms passes the two-second window, so the next press counts as
        // a new first press. Only the third press, inside the window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        game.onBackPressed()
        assertFalse(game.isFinishing)
        game.onBackPressed()
        assertTrue(game.isFinishing)
    }

    @Test
    fun homeLinkAndBlankPageCloseTheGame() {
        for (exit in listOf("home://", "about:blank")) {
            // A new activity is needed for each URL because the previous one is already finishing.
            val game = startGame(Intent())
            val page = game.page()
            // A true return means the client consumed the URL instead of loading it.
            assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, pageRequest(exit)))
            assertTrue(game.isFinishing)
        }
    }

    @Test
    fun onlyBundledGamesMayReadFiles() {
        // An intent with no game_url extra must keep file access from file URLs switched on.
        assertTrue(startGame(Intent()).page().settings.allowFileAccessFromFileURLs)
        // The cases are a remote page, an asset path that climbs out of android_asset with "..",
        // and a file outside the assets.
        for (url in listOf("https://games.example/ludo.html", "file:///android_asset/../data/x.html", "file:///sdcard/ludo.html")) {
            val settings = startGame(Intent().putExtra("game_url", url)).page().settings
            // The URL is the assertion message, so a failure names its case.
            assertFalse(url, settings.allowFileAccessFromFileURLs || settings.allowUniversalAccessFromFileURLs)
        }
    }
}
