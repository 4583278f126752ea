/*
 * Notifications, workers and receivers: the FCM
 * service, the trending, feature-tip, price-alert and festival workers (built as WorkManager builds
 * them and run through their own doWork), and BootReceiver reached by system broadcasts. Each
 * notification's tap intent is followed into MainActivity where the job says it leads somewhere.
 */
package com.app.chromux

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.app.chromux.calendar.AiCalendarFragment
import com.app.chromux.calendar.worker.FestivalReminderWorker
import com.app.chromux.notifications.FeatureDiscoveryWorker
import com.app.chromux.notifications.TrendingNotificationWorker
import com.app.chromux.service.MyFirebaseMessagingService
import com.app.chromux.store.PriceAlertWorker
import com.app.chromux.store.model.Product
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LocalInternet
import unnamed.SavedDealsManager

/**
 * Every test reads what was posted from the shadow NotificationManager and checks tap targets by
 * unwrapping each PendingIntent rather than sending it.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * A getter, so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val shade get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Captured before any localHour call, so restoreZone can put back the JVM default.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // Clearing the request log makes the per-host counts below see only this test's requests.
        LocalInternet.start()
        LocalInternet.requests.clear()
    }

    /**
     * localHour changes the JVM-wide default zone, which would otherwise carry into later tests.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Filters every posted notification by channel id, so each test checks only its own worker's
     * channel.
     */
    private fun posted(channel: String) = shade.allNotifications.filter { it.channelId == channel }
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    /**
     * Reads the intent saved in the content PendingIntent. Tests either inspect its extras or pass
     * it to startMain.
     */
    private fun Notification.tap(): Intent = shadowOf(contentIntent).savedIntent

    /**
     * Builds worker parameters the way WorkManager would: a random id, empty input, no tags,
     * attempt and generation 0, and one single-thread executor for both background and task work.
     * The progress and foreground updaters throw, so only workers that never report progress or
     * ask for foreground can pass.
     */
    private fun params(): WorkerParameters {
        val executor = Executors.newSingleThreadExecutor()
        return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() })
    }

    /** Moves the default time zone so that the local hour is [hour]. */
    private fun localHour(hour: Int) {
        // Picks the UTC offset that makes the local hour equal hour. Example: at UTC hour 20 with
        // hour 12, floorMod(-8, 24) is 16; that is above 14, so it becomes -8, and UTC-08:00 reads
        // 12. Offsets stay within -9..14, inside ZoneOffset's ±18 limit.
        val shift = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).hour, 24).let { if (it > 14) it - 24 else it }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(shift)))
    }

    /**
     * Five items, Topic 1 to Topic 5, with traffic 100K+ up to 500K+. They are served as RSS with
     * the ht prefix bound to the trends namespace.
     */
    private fun trendsFeed() = LocalInternet.Response(200, """<?xml version="1.0"?>
        <rss xmlns:ht="https://trends.google.com/trending/rss" version="2.0"><channel>""" +
        (1..5).joinToString("") { "<item><title>Topic $it</title><ht:approx_traffic>${it}00K+</ht:approx_traffic></item>" } +
        "</channel></rss>", "application/rss+xml")

    /**
     * doWork is called directly on the test thread, with no runBlocking.
     */
    private fun trending() = TrendingNotificationWorker(app, params()).doWork()

    @Test
    fun pushMessageNotificationOpensItsUrlInANewTab() {
        // create() runs onCreate before any message is delivered.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A data-only message. The notification's title, text and tap target come from its title,
        // message and url keys.
        service.onMessageReceived(RemoteMessage.Builder("chromux@fcm.googleapis.com")
            .setData(mapOf("title" to "Big sale", "message" to "Up to 70% off", "url" to "https://shop.example/sale")).build())

        val push = posted("fcm_default_channel").single()
        assertEquals("Big sale", push.title())
        assertEquals("Up to 70% off", push.text())
        assertEquals("https://shop.example/sale", startMain(push.tap()).get().shownUrl)
    }

    @Test
    fun trendingWorkerPostsTheTopThreeOnlyWhenTheyChange() {
        // Only the trends host gets the feed; any other host answers 404.
        LocalInternet.handler = { req -> if (req.host == "trends.google.com") trendsFeed() else LocalInternet.Response(404, "") }
        // commit writes synchronously, so the worker already sees the switch on.
        app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit().putBoolean("trending_notifications_enabled", true).commit()
        localHour(12)

        assertEquals(ListenableWorker.Result.success(), trending())
        val note = posted("trending_alerts_channel").single()
        assertEquals("Trending now", note.title())
        // Feed order is kept: Topic 1 carries the smallest traffic yet comes first, so the text is
        // not reordered by traffic.
        assertEquals("Topic 1, Topic 2, Topic 3", note.text())
        assertTrue(note.tap().getBooleanExtra("OPEN_TRENDING_SEARCH", false))

        // With the shade cleared, a second run on the same feed posts nothing. The worker
        // therefore keeps the last posted topics between runs and posts only on change.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        trending()
        assertEquals(0, posted("trending_alerts_channel").size)
    }

    @Test
    fun trendingWorkerStaysQuietWhenSwitchedOffOrAtNight() {
        // Every host is answered, so a zero request count below means the worker never fetched at
        // all.
        LocalInternet.handler = { trendsFeed() }
        localHour(12)
        // The switch is still absent from prefs here, which counts as off.
        trending()
        app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit().putBoolean("trending_notifications_enabled", true).commit()
        // 23:00 and 05:00 both count as quiet hours even with the switch on.
        for (hour in listOf(23, 5)) {
            localHour(hour)
            trending()
        }
        assertEquals(0, LocalInternet.requests.count { it.host == "trends.google.com" })
        assertEquals(0, posted("trending_alerts_channel").size)
    }

    @Test
    fun featureTipNotificationNamesTheScreenToOpen() {
        // This doWork is a suspend function, hence runBlocking.
        assertEquals(ListenableWorker.Result.success(), runBlocking { FeatureDiscoveryWorker(app, params()).doWork() })
        val tip = posted("feature_discovery_channel").single()
        assertTrue(tip.title().isNotBlank() && tip.text().isNotBlank())
        val tap = tip.tap()
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        val screens = listOf("OPEN_ADBLOCK", "OPEN_SETTINGS_PRIVACY", "OPEN_VAULT", "OPEN_MEDIA")
        // Exactly one of the four screen extras is set, so a tap leads to a single screen.
        assertEquals(1, screens.count { tap.getBooleanExtra(it, false) })
    }

    @Test
    fun priceDropOfATrackedDealIsAlertedAndTheAlertOpensTheDeal() {
        // Reads the query from the POSTed JSON body. It answers ₹999 for the saved deal's name and
        // a higher price for any other query.
        LocalInternet.handler = { req ->
            val query = JSONObject(String(req.body)).getString("query")
            LocalInternet.Response(200, JSONObject().put("price", if (query == "boAt Airdopes 141") "₹999" else "₹5,000").toString(), "application/json")
        }
        // Saved at ₹1,299 and tracked, so ₹999 is a drop.
        SavedDealsManager(app).saveDeal(Product("boAt Airdopes 141", "₹1,299", "https://www.amazon.in/dp/B0AIRDOPES", "Amazon", isTracked = true))

        assertEquals(ListenableWorker.Result.success(), runBlocking { PriceAlertWorker(app, params()).doWork() })
        // single() also proves one tracked deal costs exactly one price check.
        val check = LocalInternet.requests.single { it.host == "price-service.example" }
        assertEquals("POST price-service.example/api/check-price", "${check.method} ${check.host}${check.path}")
        val alert = posted("price_alerts").single()
        assertEquals("🚨 Price Drop Alert!", alert.title())
        assertEquals("boAt Airdopes 141 is now ₹999 (was ₹1,299)", alert.text())
        assertEquals("https://www.amazon.in/dp/B0AIRDOPES", startMain(alert.tap()).get().shownUrl)
    }

    @Test
    fun priceCheckSkipsUntrackedDealsRisesAndDropsAlreadyAnnounced() {
        // Every check answers ₹999, whatever the query.
        LocalInternet.handler = { LocalInternet.Response(200, """{"price":"₹999"}""", "application/json") }
        val deals = SavedDealsManager(app)
        // Three deals: tracked and dropping (₹1,299 to ₹999), tracked and rising (₹499 to ₹999),
        // and untracked.
        deals.saveDeal(Product("Watched", "₹1,299", "https://shop.example/watched", "Amazon", isTracked = true))
        deals.saveDeal(Product("Cheap already", "₹499", "https://shop.example/cheap", "Amazon", isTracked = true))
        deals.saveDeal(Product("Not watched", "₹1,299", "https://shop.example/other", "Amazon"))

        // Two full runs, to show a drop is announced once.
        repeat(2) { runBlocking { PriceAlertWorker(app, params()).doWork() } }
        // The rise is not alerted. On the second run Watched already stands at ₹999, so no repeat
        // alert is posted.
        assertEquals(listOf("Watched is now ₹999 (was ₹1,299)"), posted("price_alerts").map { it.text() })
        // 2 tracked deals × 2 runs = 4 checks; the untracked deal is never queried.
        assertEquals(4, LocalInternet.requests.count { it.host == "price-service.example" })
        // The checked price is written back into the saved deal.
        assertEquals("₹999", SavedDealsManager(app).getSavedDeals().first().product.price)
    }

    @Test
    fun festivalWorkerRemindsOnTheDayAndOneThreeAndFiveDaysBefore() {
        // Serves confirmed festivals from today to six days ahead, plus a TBA one two days ahead.
        // The ids mix day and confidence, so all eight are distinct.
        LocalInternet.handler = {
            val today = LocalDate.now()
            fun festival(days: Int, confidence: String = "confirmed") = JSONObject().put("id", "f$days$confidence").put("name", "Fest$days")
                .put("nameHindi", "Utsav$days").put("date", today.plusDays(days.toLong()).toString()).put("confidence", confidence).put("emoji", "🪔")
            val list = JSONArray((0..6).map { festival(it) }).put(festival(2, "TBA"))
            LocalInternet.Response(200, JSONObject().put("festivals", list).toString(), "application/json")
        }

        assertEquals(ListenableWorker.Result.success(), runBlocking { FestivalReminderWorker(app, params()).doWork() })
        val reminders = posted("festival_reminders")
        // Days 0, 1, 3 and 5 are reminded; days 2, 4, 6 and the TBA one are not. toSet ignores any
        // duplicate reminder.
        assertEquals(setOf("🪔 Happy Fest0!", "⏳ Tomorrow is Fest1!", "📅 Fest3 is coming up!", "📅 Fest5 is coming up!"),
            reminders.map { it.title() }.toSet())
        val main = startMain(reminders.first().tap()).get()
        // The reminder's tap opens MainActivity on the calendar fragment.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is AiCalendarFragment)
    }

    @Test
    fun bootAndUpdateBroadcastsKeepHousekeepingInChromuxPrefs() {
        // ChromuxPrefs is separate from the ChromuxSettings file used by the trending switch.
        val prefs = app.getSharedPreferences("ChromuxPrefs", Context.MODE_PRIVATE)
        // Creates the cache directory if missing and writes one byte.
        fun cacheFile(name: String) = File(app.cacheDir.apply { mkdirs() }, name).apply { writeText("x") }
        // Robolectric delivers broadcasts on the main looper, so it must be idled before checking.
        fun broadcast(action: String) {
            app.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
        }

        val old = cacheFile("old.bin")
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        // The first boot empties the cache and writes defaults for JavaScript and the search
        // engine.
        assertEquals(false, old.exists())
        assertEquals(true, prefs.getBoolean("javascript_enabled", false))
        assertEquals("Google", prefs.getString("search_engine", null))
        assertEquals(1, prefs.getInt("boot_count", 0))

        val temp = cacheFile("temp_upload.part")
        val kept = cacheFile("keep.bin")
        // A second boot only bumps the count and leaves both cache files in place.
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        assertEquals(2, prefs.getInt("boot_count", 0))
        assertTrue(temp.exists() && kept.exists())

        // A package update records the version and count, and removes temp_upload.part while
        // keep.bin stays.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED)
        assertEquals("3.6.0", prefs.getString("last_app_version", null))
        assertEquals(1, prefs.getInt("update_count", 0))
        assertTrue(!temp.exists() && kept.exists())
    }
}
