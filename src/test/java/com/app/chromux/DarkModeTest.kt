/*
 * Dark mode from the web top bar's menu: the activity is made again at once with the
 * night resources, the page stays shown and is forced dark; picked again, all turns light. A class
 * of its own, because the switch remakes every live activity, and the other tests of a class
 * leave theirs alive in the same JVM.
 */
package com.app.chromux

import android.content.res.Configuration
import android.webkit.WebSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DarkModeTest {

    @Test
    fun darkModeTurnsTheScreensAndThePageDarkAndBackAtOnce() {
        val controller = startMain(viewIntent("https://a.example/p"))
        for ((night, forceDark) in listOf(true to WebSettings.FORCE_DARK_ON, false to WebSettings.FORCE_DARK_OFF)) {
            val before = controller.get()
            before.pickMenu(R.id.action_dark_mode)
            val now = controller.get()
            assertNotSame(before, now)
            assertEquals(night, now.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
            assertEquals("https://a.example/p", now.shownUrl)
            assertEquals(forceDark, now.web.webView!!.settings.forceDark)
        }
    }
}
