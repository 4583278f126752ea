/*
 * The festival calendar: AiCalendarFragment opened by MainActivity's
 * OPEN_CALENDAR extra, fed by calendar-api.example (answered by LocalInternet for the year asked),
 * the festival detail panel with its photo viewer, and the greeting image share and download.
 */
package com.app.chromux.calendar

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.app.chromux.MainActivity
import com.app.chromux.PhotoViewerActivity
import com.app.chromux.R
import com.app.chromux.settle
import com.app.chromux.startMain
import com.app.chromux.waitUntil
import java.io.File
import java.time.LocalDate
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.LocalInternet
import unnamed.CalendarRepository

/**
 * Robolectric tests of the festival calendar, against LocalInternet answering
 * calendar-api.example. Its handler, calendarApi, builds three festivals for whatever year the
 * request asks. setUp runs before each test: it starts the server, clears the recorded requests
 * and installs the handler, so each test counts only its own calls to the API. openCalendar starts
 * MainActivity with OPEN_CALENDAR, takes the AiCalendarFragment from fragment_container and waits
 * until the banner shows Diwali, which means the data has loaded. Tests then drive the fragment's
 * binding views and check the viewModel's days, the cache preferences and the intents started.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Taken once per test instance. Every festival date below is placed relative to it.
     */
    private val today = LocalDate.now()
    /** A month of this year other than the current one. */
    private val otherMonth = if (today.monthValue == 1) 2 else today.monthValue - 1

    @Before
    fun setUp() {
        LocalInternet.start()
        LocalInternet.requests.clear()
        LocalInternet.handler = ::calendarApi
    }

    /** The calendar API: Diwali and Eid today, Holi in [otherMonth] of the year asked; images are PNGs. */
    private fun calendarApi(req: LocalInternet.Request): LocalInternet.Response {
        // Any path under /img/ returns the same PNG bytes, whatever the file name.
        if (req.path.startsWith("/img/")) return LocalInternet.Response(200, PNG, "image/png")
        // The year query parameter is required. getValue throws if a request has none.
        val year = req.query.getValue("year").toInt()
        // The festival id is the lowercase name. A count of n gives image URLs /img/<name>-1.png
        // through /img/<name>-n.png, and 0 gives an empty array.
        fun festival(name: String, date: LocalDate, images: Int, category: String = "hindu") = JSONObject().put("id", name.lowercase())
            .put("name", name).put("nameHindi", "$name (hi)").put("date", date.toString()).put("confidence", "confirmed")
            .put("category", category).put("emoji", "🪔").put("color", "#FF9800")
            .put("images", JSONArray((1..images).map { JSONObject().put("id", "$it").put("url", "https://calendar-api.example/img/${name.lowercase()}-$it.png") }))
        // Diwali (2 images) and Eid (category muslim) fall on today's month and day in the asked
        // year. Holi, with no images, falls on the 15th of otherMonth. withYear moves 29 February
        // to the 28th in a year that is not a leap year.
        val festivals = JSONArray().put(festival("Diwali", today.withYear(year), 2))
            .put(festival("Holi", LocalDate.of(year, otherMonth, 15), 0)).put(festival("Eid", today.withYear(year), 0, "muslim"))
        return LocalInternet.Response(200, JSONObject().put("festivals", festivals).toString(), "application/json")
    }

    private fun openCalendar(): Pair<MainActivity, AiCalendarFragment> {
        val main = startMain(Intent(Intent.ACTION_MAIN).putExtra("OPEN_CALENDAR", true)).get()
        // The OPEN_CALENDAR extra must put the calendar fragment straight into the main container.
        val calendar = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as AiCalendarFragment
        waitUntil { calendar.binding.txtBannerTitle.text == "Diwali" }
        return main to calendar
    }

    /**
     * The festival names across every day of the grid, in day order. Holi never appears while the
     * current month is shown.
     */
    private fun AiCalendarFragment.marked() = viewModel.calendarDays.value!!.flatMap { it.festivals }.map { it.name }

    @Test
    fun calendarShowsTheYearsFestivalsAndStepsMonths() {
        val (_, calendar) = openCalendar()

        assertTrue(LocalInternet.requests.any { it.host == "calendar-api.example" && it.query["year"] == "${today.year}" })
        // A festival that falls today gets the "Today is" banner rather than a countdown.
        assertEquals("🎉 Today is Diwali!", calendar.binding.txtBannerCountdown.text.toString())
        assertEquals(listOf("Diwali", "Eid"), calendar.marked())
        // The cache stores the whole year under calendar_cache_<year>, so Holi is kept even though
        // this month does not show it.
        val cached = app.getSharedPreferences("chromux_calendar_prefs", Context.MODE_PRIVATE).getString("calendar_cache_${today.year}", "")
        assertTrue(cached!!.contains("Holi"))

        (if (otherMonth > today.monthValue) calendar.binding.btnNextMonth else calendar.binding.btnPrevMonth).performClick()
        settle()
        assertEquals(listOf("Holi"), calendar.marked())

        // 12 minus selectedMonth clicks must land on January of next year, which means
        // selectedMonth counts from 0. For example, 4 (May) takes 8 clicks, reaching 12.
        repeat(12 - calendar.viewModel.selectedMonth.value!!) { calendar.binding.btnNextMonth.performClick() }
        settle()
        assertEquals("January ${today.year + 1}", calendar.binding.txtMonthYear.text.toString())
        // The first day flagged as in the current month must be 1 January of the new year.
        assertEquals("${today.year + 1}-01-01", calendar.viewModel.calendarDays.value!!.first { it.isCurrentMonth }.dateString)
    }

    @Test
    fun categoryChipsFilterTheFestivalsAndRefreshAsksTheServerAgain() {
        val (_, calendar) = openCalendar()
        // Scrolls the chip into view first, so that its view holder exists before it is clicked.
        fun chip(position: Int) = calendar.binding.rvCategories.run {
            scrollToPosition(position)
            settle()
            findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            settle()
        }
        // Chip 3 keeps only the muslim category. The count text reads "1 events", with no singular
        // form.
        chip(3) // Muslim
        assertEquals(listOf("Eid"), calendar.marked())
        assertEquals("1 events", calendar.binding.txtUpcomingCount.text.toString())
        chip(0) // All
        assertEquals(listOf("Diwali", "Eid"), calendar.marked())

        // Refresh fetches again even though the cache is fresh, which makes a second request to
        // the API.
        calendar.binding.btnRefresh.performClick()
        waitUntil { LocalInternet.requests.count { it.host == "calendar-api.example" } == 2 }
    }

    @Test
    fun freshCacheSkipsTheNetworkAndStaleCacheCoversAnOutage() {
        // 2031 is used by no other test. The repository is built for this year and asked for it,
        // without forcing a refresh.
        val year = 2031
        val repository = CalendarRepository(app, year)
        fun names() = runBlocking { repository.fetchCalendar(year, false) }.map { it.name }
        fun asked() = LocalInternet.requests.count { it.host == "calendar-api.example" }

        // The first fetch goes to the network, and the second is served from the cache, so the
        // request count stays at 1.
        assertEquals(listOf("Diwali", "Holi", "Eid"), names())
        assertEquals(1, asked())
        assertEquals(listOf("Diwali", "Holi", "Eid"), names())
        assertEquals(1, asked())

        // Moving the cache time back three hours makes it stale. With the server then answering
        // 503, the fetch is still attempted (count 2) and falls back to the cached list. A year
        // never cached, 2032, gives an empty list.
        app.getSharedPreferences("chromux_calendar_prefs", Context.MODE_PRIVATE).edit()
            .putLong("calendar_cache_time_$year", System.currentTimeMillis() - 3 * 3600_000).commit()
        LocalInternet.handler = { LocalInternet.Response(503, "down") }
        assertEquals(listOf("Diwali", "Holi", "Eid"), names())
        assertEquals(2, asked())
        assertEquals(emptyList<String>(), runBlocking { CalendarRepository(app, 2032).fetchCalendar(2032, false) })
    }

    @Test
    fun festivalDetailsOpenThePhotoViewerAtTheTappedImage() {
        val (main, calendar) = openCalendar()
        // A tap on the banner opens the inline detail panel for today's festival.
        calendar.binding.heroBanner.performClick()
        settle()
        assertEquals(View.VISIBLE, calendar.binding.sectionFestivalDetail.visibility)
        assertEquals("Diwali", calendar.binding.txtInlineName.text.toString())

        // The second image is tapped. The viewer intent carries every image URL of the festival,
        // one title per photo, and the start position, which is page 1.
        calendar.binding.rvDetailImages.getChildAt(1).findViewById<View>(R.id.imgGreetingCard).performClick()
        val viewer = shadowOf(main).nextStartedActivity
        assertEquals(PhotoViewerActivity::class.java.name, viewer.component?.className)
        val urls = listOf("https://calendar-api.example/img/diwali-1.png", "https://calendar-api.example/img/diwali-2.png")
        assertEquals(urls, viewer.getStringArrayListExtra("photo_urls"))
        assertEquals(listOf("Diwali", "Diwali"), viewer.getStringArrayListExtra("photo_titles"))

        // Builds the viewer from that same intent, to check it opens on the tapped photo.
        val photos = Robolectric.buildActivity(PhotoViewerActivity::class.java, viewer).setup().get()
        assertEquals(1, photos.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals("Diwali", photos.findViewById<TextView>(R.id.photo_title).text.toString())
    }

    @Test
    fun greetingImageIsSharedFromTheBannerAndDownloadedFromTheGrid() {
        val (main, calendar) = openCalendar()
        // A long press shares the greeting image. Other activities may start first, so the loop
        // below searches for the chooser.
        calendar.binding.heroBanner.performLongClick()
        var chooser: Intent? = null
        waitUntil {
            // Reads started activities until one is a chooser or none are left, and keeps the
            // chooser once it has been found.
            chooser = chooser ?: generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        // The share writes exactly one file under cache/shared_greetings and exposes it through
        // the app's FileProvider. Its bytes must match what the server sent.
        val card = File(app.cacheDir, "shared_greetings").listFiles()!!.single()
        assertEquals("content://com.app.chromux.fileprovider/cache/shared_greetings/${card.name}", shared.toString())
        assertTrue(card.readBytes().contentEquals(PNG))

        calendar.binding.heroBanner.performClick()
        settle()
        // Downloading the first grid image saves it under the public Downloads/Chromux_Greetings
        // folder, and a toast confirms it.
        calendar.binding.rvDetailImages.getChildAt(0).findViewById<View>(R.id.btnDownload).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Image downloaded successfully to Downloads/Chromux_Greetings!" }
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Chromux_Greetings").listFiles()!!
        assertTrue(saved.single().readBytes().contentEquals(PNG))
    }

    private companion object {
        /**
         * The body served for every /img/ request. Shared and downloaded files are compared with
         * it byte for byte.
         */
        val PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
