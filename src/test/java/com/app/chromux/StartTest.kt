/*
 * Follows a cold launch from the launcher icon to the home screen. SplashActivity is built with
 * the launcher intent, and the paused main looper is advanced 1600 ms so that its delayed hand-off
 * runs. The intent it started is then used to build MainActivity, which must show HomeFragment
 * with the bottom navigation visible and on its home item.
 */
package com.app.chromux

import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StartTest {

    @Test
    fun launcherLeadsToMainActivityShowingHome() {
        // WorkManager's androidx.startup provider has to be installed before any activity runs,
        // because Robolectric does not install it.
        installStartupProvider()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        // In PAUSED looper mode nothing posted with a delay has run until the idleFor above, so
        // this intent exists only after the 1600 ms have passed.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // After the hand-off the splash must also be finishing, not just have started
        // MainActivity.
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        // Drains the tasks posted during setup, such as the fragment transaction that puts
        // HomeFragment in the container.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(View.VISIBLE, nav.visibility)
        assertEquals(R.id.nav_home, nav.selectedItemId)
    }
}
