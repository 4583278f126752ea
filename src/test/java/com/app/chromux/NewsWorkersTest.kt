/*
 * The news and book workers, built as WorkManager builds
 * them (a WorkerParameters with a task executor) and run through their own doWork; their schedules
 * are StartupWorkTest's. The quiet hours are reached by moving the default time zone.
 */
package com.app.chromux

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.app.chromux.books.ui.BooksFragment
import com.app.chromux.news.data.NewsRoomDatabase
import com.app.chromux.news.worker.NewsNotificationWorker
import com.app.chromux.news.workers.NewsUpdateWorker
import com.app.chromux.notifications.BookNotificationWorker
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import standin.LocalInternet

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class NewsWorkersTest {

    private val ctx get() = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        LocalInternet.start()
        freshAppSingletons()
        stopScheduledWork()
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        stopScheduledWork()
    }

    /** Work that MainActivity schedules (when WorkManager is up) must not run beside these workers. */
    private fun stopScheduledWork() {
        if (WorkManager.isInitialized()) WorkManager.getInstance(ctx).cancelAllWork().result.get()
    }

    /** Moves the default time zone so that the local hour is [hour]. */
    private fun localHour(hour: Int) {
        val shift = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).hour, 24).let { if (it > 14) it - 24 else it }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(shift)))
    }

    private fun <W : ListenableWorker> run(make: (Context, WorkerParameters) -> W): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), androidx.work.WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() })
        return when (val worker = make(ctx, params)) {
            is NewsUpdateWorker -> runBlocking { worker.doWork() }
            is NewsNotificationWorker -> runBlocking { worker.doWork() }
            is BookNotificationWorker -> runBlocking { worker.doWork() }
            else -> error("unknown worker")
        }.also { executor.shutdown() }
    }

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)

    /** Opens MainActivity with the intent of the notification's content, as a tap does. */
    private fun tap(notification: Notification) =
        openMain(shadowOf(notification.contentIntent).savedIntent)

    // Job 14.2: the periodic refresh prefetches the feed into the cache; offline it asks for a retry.
    @Test
    fun newsUpdateWorkerWarmsTheCacheAndRetriesOffline() {
        LocalInternet.handler = { req ->
            if (req.host == "feed-service.example") feedPage(req, Triple("Rain in the hills", "https://paper.example/rain", "c:'india'"))
            else LocalInternet.Response(404, "none")
        }
        assertEquals(ListenableWorker.Result.success(), run(::NewsUpdateWorker))
        assertEquals(listOf("https://paper.example/rain"),
            runBlocking(Dispatchers.IO) { NewsRoomDatabase.getInstance(ctx).newsDao().getAllNews().map { it.link } })

        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(ListenableWorker.Result.retry(), run(::NewsUpdateWorker))
    }

    // Job 14.3: a trending India item is announced; tapping the notification opens it in a tab.
    @Test
    fun newsNotificationAnnouncesTheTrendingItemAndOpensIt() {
        localHour(14)
        LocalInternet.handler = { req ->
            if (req.host == "feed-service.example" && req.query["cat"] == "india") feedPage(req,
                Triple("Calm day", "https://paper.example/calm", "c:'india',s:'Paper'"),
                Triple("Rally in the city", "https://paper.example/rally", "c:'india',s:'Paper',tr:1"))
            else LocalInternet.Response(404, "none")
        }
        assertEquals(ListenableWorker.Result.success(), run(::NewsNotificationWorker))

        val posted = notifications.allNotifications.single()
        assertEquals("news_alerts_channel", posted.channelId)
        assertEquals("🔥 Trending Now: Rally in the city", posted.title())
        val main = tap(posted)
        assertEquals("https://paper.example/rally", shadowOf(main.findCurrentWebFragment()!!.webView).lastLoadedUrl)
    }

    // Job 14.5: a new book notification is posted once (its id remembered) and opens the books tab.
    @Test
    fun bookNotificationIsPostedOnceAndOpensBooks() {
        localHour(14)
        LocalInternet.handler = { req ->
            if (req.host == "notifications.example" && req.path == "/api/notifications.json")
                LocalInternet.Response(200, """{"id":42,"title":"New classics","message":"Read the Gita today"}""", "application/json")
            else LocalInternet.Response(404, "none")
        }
        assertEquals(ListenableWorker.Result.success(), run(::BookNotificationWorker))

        val posted = notifications.allNotifications.single()
        assertEquals("book_alerts_channel", posted.channelId)
        assertEquals("📚 New classics", posted.title())
        assertEquals(42L, ctx.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).getLong("last_seen_notification_id", 0))

        ctx.getSystemService(NotificationManager::class.java).cancelAll()
        run(::BookNotificationWorker)
        assertTrue(notifications.allNotifications.isEmpty())

        val main = tap(posted)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is BooksFragment)
    }

    // Jobs 14.3 and 14.5: nothing is fetched or posted in the quiet hours (23:00-06:00) or when the
    // user switched the notifications off.
    @Test
    fun quietHoursAndSwitchedOffNotificationsPostNothing() {
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Firebase's own start-up calls (firebaseinstallations.googleapis.com) are not the workers'.
        LocalInternet.handler = {
            if (!it.host.endsWith("googleapis.com")) asked += it.host
            LocalInternet.Response(500, "should not be asked")
        }
        for (hour in listOf(23, 5)) {
            localHour(hour)
            assertEquals(ListenableWorker.Result.success(), run(::NewsNotificationWorker))
            assertEquals(ListenableWorker.Result.success(), run(::BookNotificationWorker))
        }
        localHour(14)
        ctx.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit()
            .putBoolean("news_notifications_enabled", false).putBoolean("book_notifications_enabled", false).commit()
        run(::NewsNotificationWorker)
        run(::BookNotificationWorker)

        assertEquals(emptyList<String>(), asked)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
