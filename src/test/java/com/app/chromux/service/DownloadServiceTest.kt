/*
 * Downloads: a link the page offers for download goes from WebFragment's dialog to
 * DownloadService, which fetches it with OkHttp (from LocalInternet), writes the file and keeps a
 * row in chromux_downloads.db; the notification buttons pause, resume and cancel it; a lost
 * network pauses running downloads.
 */
package com.app.chromux.service

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.CookieManager
import com.app.chromux.MainActivity
import com.app.chromux.eventually
import com.app.chromux.installStartupProvider
import com.app.chromux.runUi
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.LocalInternet
import unnamed.DownloadRecord
import unnamed.DownloadRepository
import unnamed.DownloadStatus

/**
 * Robolectric tests of DownloadService, driven through startCommand with action intents such as
 * START_DOWNLOAD, PAUSE_DOWNLOAD and CANCEL_DOWNLOAD, and through the intents saved in its
 * notification buttons. LocalInternet serves the files. Handlers that wait on a CountDownLatch
 * keep a download mid-transfer until the test releases it. Results are read back by polling
 * DownloadRepository records until a status appears, then checking the saved bytes, MediaStore
 * rows and notifications. startId increases with every command sent to a service.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Raised before every command, so each startCommand call gets a new start id.
     */
    private var startId = 0

    @Before
    fun setUp() {
        installStartupProvider()
        LocalInternet.start()
    }

    /**
     * The newest record for the URL, or null if the service has not recorded it yet.
     */
    private fun record(url: String): DownloadRecord? =
        runBlocking { DownloadRepository.getAllRecords(app) }.lastOrNull { it.url == url }

    /**
     * Polls until the newest record for the URL reaches the status, then returns that record.
     */
    private fun awaitStatus(url: String, status: DownloadStatus): DownloadRecord {
        eventually { record(url)?.status == status }
        return record(url)!!
    }

    /**
     * A destination may be a MediaStore content URI or a plain file path, and each is read its own
     * way.
     */
    private fun bytesAt(path: String): ByteArray =
        if (path.startsWith("content://")) app.contentResolver.openInputStream(Uri.parse(path))!!.use { it.readBytes() }
        else File(path).readBytes()

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Notifications whose EXTRA_TITLE equals the given text, for example "Paused" or "Canceled".
     */
    private fun titled(title: String) = notifications().filter { it.extras.getString(Notification.EXTRA_TITLE) == title }

    /** Presses a button of the download notifications (of the one about file, if given): its intent comes back to the service. */
    private fun press(service: ServiceController<DownloadService>, button: String, file: String? = null) {
        // Picks the last action with that title, limited to notifications whose text is the file
        // name when one is given, and throws if none exists. The PendingIntent's saved intent is
        // then sent back to the service as a new command.
        val action = notifications().filter { file == null || it.extras.getString(Notification.EXTRA_TEXT) == file }
            .flatMap { it.actions?.toList() ?: emptyList() }.last { it.title == button }
        service.withIntent(shadowOf(action.actionIntent).savedIntent).startCommand(0, ++startId)
    }

    private fun start(service: ServiceController<DownloadService>, url: String, name: String) {
        // Builds the same START_DOWNLOAD intent the page dialog sends, with the URL, file name and
        // MIME type extras.
        service.withIntent(Intent(app, DownloadService::class.java).setAction("START_DOWNLOAD")
            .putExtra("download_url", url).putExtra("file_name", name).putExtra("mime_type", "application/octet-stream"))
            .startCommand(0, ++startId)
    }

    /**
     * Searches a copy of the request list for the path, which shows the download has reached the
     * server.
     */
    private fun requested(path: String) = LocalInternet.requests.toTypedArray().any { it.path == path }

    @Test
    fun pageDownloadIsFetchedWithPageSessionAndRecorded() {
        // 300,000 bytes in a repeating pattern of 251 values, so a missing, repeated or shifted
        // chunk changes the comparison.
        val body = ByteArray(300_000) { (it % 251).toByte() }
        LocalInternet.handler = { req ->
            if (req.path == "/files/report.pdf") LocalInternet.Response(200, body, "application/pdf")
            else LocalInternet.Response(404, "")
        }
        // A session cookie for the download's host, expected later in the download request's
        // Cookie header.
        CookieManager.getInstance().setCookie("https://files.example", "sid=42")
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example/page"))).setup().get()
        runUi()
        val listener = shadowOf(main.findCurrentWebFragment()!!.webView!!).downloadListener

        // This video-site link must be refused before any confirmation dialog is shown.
        listener.onDownloadStart("https://www.youtube.com/watch?v=abc", "UA", "", "video/mp4", 10)
        runUi()
        assertNull("YouTube downloads are refused", ShadowAlertDialog.getLatestAlertDialog())

        // The file name is taken from the Content-Disposition header. Accepting the dialog starts
        // the service, and the test runs that exact intent in a service it builds.
        listener.onDownloadStart("https://files.example/files/report.pdf", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", body.size.toLong())
        runUi()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUi()
        val start = shadowOf(app).nextStartedService
        assertEquals("report.pdf", start.getStringExtra("file_name"))
        Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)

        val done = awaitStatus("https://files.example/files/report.pdf", DownloadStatus.COMPLETED)
        assertEquals("report.pdf", done.fileName)
        val saved = Uri.parse(done.destinationPath)
        // The file is saved through MediaStore as report.pdf in Download/Chromux, and the
        // destinationPath stored in the record is its content URI.
        app.contentResolver.query(saved, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("report.pdf", it.getString(0))
            assertEquals("Download/Chromux", it.getString(1))
        }
        assertArrayEquals(body, bytesAt(done.destinationPath!!))
        assertEquals(body.size.toLong(), done.downloadedBytes)
        val row = runBlocking { DownloadRepository.getDatabase(app).downloadDao().getById(done.id) }!!
        assertEquals("COMPLETED", row.status)
        val request = LocalInternet.requests.toTypedArray().last { it.path == "/files/report.pdf" }
        // The request must carry the user agent from the intent extra and the cookie from
        // CookieManager.
        assertEquals(start.getStringExtra("download_user_agent"), request.headers["user-agent"])
        assertEquals("sid=42", request.headers["cookie"])
        // The completion notification's Open button points at the saved content URI.
        val open = titled("Download Complete").single().actions.first { it.title == "Open" }
        assertEquals(saved, shadowOf(open.actionIntent).savedIntent.data)
    }

    @Test
    fun atMostThreeRunAndTheFourthWaitsForASlot() {
        // Every request waits on the gate, for up to 5 seconds, so the first three downloads stay
        // running. Each body is the request path, which shows which file ended up where.
        val gate = CountDownLatch(1)
        LocalInternet.handler = { req -> gate.await(5, TimeUnit.SECONDS); LocalInternet.Response(200, req.path, "application/octet-stream") }
        val service = Robolectric.buildService(DownloadService::class.java).create()
        for (n in 1..3) {
            start(service, "https://files.example/q$n.bin", "q$n.bin")
            eventually { requested("/q$n.bin") }
        }
        // With three running, the fourth is queued with a toast and gets no record until a slot
        // frees.
        start(service, "https://files.example/q4.bin", "q4.bin")
        runUi()
        assertEquals("Download Queued (Limit: 3)", ShadowToast.getTextOfLatestToast())
        assertNull(record("https://files.example/q4.bin"))

        // Releasing the gate lets all four finish, including the queued one, each holding its own
        // path as content.
        gate.countDown()
        for (n in 1..4) assertArrayEquals("/q$n.bin".toByteArray(),
            bytesAt(awaitStatus("https://files.example/q$n.bin", DownloadStatus.COMPLETED).destinationPath!!))
    }

    @Test
    fun notificationButtonsPauseResumeAndCancel() {
        // The handler reads the var each time a request comes in, so replacing the latch below
        // holds later downloads as well.
        var gate = CountDownLatch(1)
        val body = ByteArray(200_000) { (it % 7).toByte() }
        LocalInternet.handler = { gate.await(5, TimeUnit.SECONDS); LocalInternet.Response(200, body, "application/octet-stream") }
        val service = Robolectric.buildService(DownloadService::class.java).create()

        start(service, "https://files.example/movie.mp4", "movie.mp4")
        eventually { requested("/movie.mp4") }
        // Paused while its request is still held; the gate is released only afterwards.
        press(service, "Pause")
        gate.countDown()
        val paused = awaitStatus("https://files.example/movie.mp4", DownloadStatus.PAUSED)
        eventually { titled("Paused").isNotEmpty() }
        // Part of the file had arrived; this server ignores Range and sends the whole file again
        app.contentResolver.openOutputStream(Uri.parse(paused.destinationPath), "wa")!!.use { it.write(body, 0, 1000) }
        press(service, "Resume")
        val done = awaitStatus("https://files.example/movie.mp4", DownloadStatus.COMPLETED)
        assertArrayEquals(body, bytesAt(done.destinationPath!!))

        gate = CountDownLatch(1)
        start(service, "https://files.example/other.mp4", "other.mp4")
        eventually { requested("/other.mp4") }
        // Cancelled while the request is held. The pause lets the fetch end after release, so a
        // late write over the CANCELED status would show in both the record and the database row.
        press(service, "Cancel")
        awaitStatus("https://files.example/other.mp4", DownloadStatus.CANCELED)
        gate.countDown()
        Thread.sleep(500)
        runUi()
        val canceled = record("https://files.example/other.mp4")!!
        assertEquals(DownloadStatus.CANCELED, canceled.status)
        assertEquals("CANCELED", runBlocking { DownloadRepository.getDatabase(app).downloadDao().getById(canceled.id) }!!.status)

        // A paused one cancelled from its Downloads row leaves a partial entry, which the
        // Canceled notification's button deletes
        gate = CountDownLatch(1)
        start(service, "https://files.example/third.mp4", "third.mp4")
        eventually { requested("/third.mp4") }
        press(service, "Pause")
        gate.countDown()
        val third = awaitStatus("https://files.example/third.mp4", DownloadStatus.PAUSED)
        // The paused download is cancelled by record id, not from its notification. The Canceled
        // notification for third.mp4 must then offer Delete file, which removes the MediaStore
        // entry.
        service.withIntent(Intent(app, DownloadService::class.java).setAction("CANCEL_DOWNLOAD")
            .putExtra("record_id", third.id)).startCommand(0, ++startId)
        eventually { titled("Canceled").any { it.extras.getString(Notification.EXTRA_TEXT) == "third.mp4" } }
        press(service, "Delete file", "third.mp4")
        eventually { app.contentResolver.query(Uri.parse(third.destinationPath), null, null, null, null)?.use { it.count } == 0 }
    }

    @Test
    fun lostNetworkPausesRunningDownloadsAndItsReturnResumesThem() {
        val gate = CountDownLatch(1)
        // Every response waits on the gate, so both downloads are still running when the network
        // is lost.
        LocalInternet.handler = { gate.await(5, TimeUnit.SECONDS); LocalInternet.Response(200, "data", "application/octet-stream") }
        val service = Robolectric.buildService(DownloadService::class.java).create()
        // One the user paused, which must stay paused when the network returns
        start(service, "https://files.example/clip.mp3", "clip.mp3")
        eventually { requested("/clip.mp3") }
        // clip.mp3 is paused by the user through its record id before the network is lost.
        service.withIntent(Intent(app, DownloadService::class.java).setAction("PAUSE_DOWNLOAD")
            .putExtra("record_id", record("https://files.example/clip.mp3")!!.id)).startCommand(0, ++startId)
        start(service, "https://files.example/song.mp3", "song.mp3")
        eventually { requested("/song.mp3") }

        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The loss is sent to every registered network callback. A "Waiting for Network..."
        // notification must appear, and both downloads end as PAUSED.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        assertEquals("Network Lost", titled("Waiting for Network...").first().extras.getString(Notification.EXTRA_TEXT))
        gate.countDown()
        awaitStatus("https://files.example/song.mp3", DownloadStatus.PAUSED)
        awaitStatus("https://files.example/clip.mp3", DownloadStatus.PAUSED)

        // When the network returns, song.mp3 resumes and completes, but clip.mp3, which the user
        // paused, stays paused.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        assertEquals("data", String(bytesAt(awaitStatus("https://files.example/song.mp3", DownloadStatus.COMPLETED).destinationPath!!)))
        assertEquals(DownloadStatus.PAUSED, record("https://files.example/clip.mp3")!!.status)
    }
}
