/*
 * Work scheduled at start: ChromuxApplication's three periodic
 * workers and the ads default, and the notification workers MainActivity schedules once
 * notifications are allowed. Robolectric does not install the manifest's androidx.startup provider,
 * which a device runs before Application.onCreate, so the test installs it and runs the
 * application's start again.
 */
package com.app.chromux

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.app.chromux.news.workers.NewsUpdateWorker
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupWorkTest {

    private val app get() = RuntimeEnvironment.getApplication() as ChromuxApplication

    /** WorkManager as the manifest's startup provider sets it up, with no work left from earlier tests. */
    private fun workManager(): WorkManager {
        installStartupProvider()
        return WorkManager.getInstance(app).apply { cancelAllWork().result.get(); pruneWork().result.get() }
    }

    private fun WorkManager.only(name: String): WorkInfo = getWorkInfosForUniqueWork(name).get().single()

    @Test
    fun applicationStartSchedulesItsThreePeriodicWorkersOnceAndTurnsAdsOn() {
        val work = workManager()
        app.onCreate()
        val names = listOf("news_update_work", "price_alert_work", "festival_reminder_work")
        val first = names.map { work.only(it) }
        assertEquals(listOf(4L, 12L, 24L), first.map { TimeUnit.MILLISECONDS.toHours(it.periodicityInfo!!.repeatIntervalMillis) })
        assertTrue(first.all { it.state == WorkInfo.State.ENQUEUED && it.constraints.requiresBatteryNotLow() })

        app.onCreate()
        assertEquals(first.map { it.id }, names.map { work.only(it).id })
        assertTrue(app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).getBoolean("show_advertisements", false))
        // Firebase starts with the shipped settings values, so the push channel is made
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("fcm_default_channel"))
    }

    @Test
    fun mainActivitySchedulesTheNotificationWorkersOnceNotificationsAreAllowed() {
        val work = workManager()
        work.enqueueUniqueWork("CricketNotificationWork", ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(NewsUpdateWorker::class.java).setInitialDelay(1, TimeUnit.DAYS).build()).result.get()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        startMain()
        for (name in listOf("NewsNotificationWork", "TrendingNotificationWork", "BookNotificationWork", "FeatureDiscoveryWork")) {
            assertEquals(name, WorkInfo.State.ENQUEUED, work.only(name).state)
        }
        assertEquals(WorkInfo.State.CANCELLED, work.only("CricketNotificationWork").state)
    }
}
