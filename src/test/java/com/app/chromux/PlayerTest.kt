/*
 * The player: media opened from another app, VideoPlayerService's queue, saved in
 * media_session and walked by the notification buttons, web-page media controlled from the
 * notification through WEB_MEDIA_CONTROL, the player controls (speed, seek gesture, sleep timer,
 * background play), the history rows and info of the item playing, the photo toolbar and the
 * equalizer screen. ExoPlayer is real; the media themselves do not load here, so the tests check
 * what the app decides (queue, prefs, state), not sound.
 */
package com.app.chromux

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.chromux.media.data.MediaHistoryDatabase
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import standin.LocalInternet

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Start ids for pressed buttons count up from 101, so each redelivered intent gets a fresh id.
     */
    private var startId = 100

    @Before
    fun setUp() {
        installStartupProvider()
        LocalInternet.start()
        // A static flag, so a service from an earlier test could leave it set.
        VideoPlayerService.IS_SERVICE_RUNNING = false
    }

    /**
     * Extras the player screen reads. This test uses media types "video", "music" and "photo".
     */
    private fun playerIntent(url: String, title: String, type: String) = Intent(app, AdvancedVideoPlayerActivity::class.java)
        .putExtra("video_path", url).putExtra("video_title", title).putExtra("media_type", type)

    /** Presses a button of the media notification; its intent comes back to the service. */
    private fun press(service: ServiceController<VideoPlayerService>, button: String) {
        // Looks for notification id 2001 first, then falls back to the service's last foreground
        // notification. first throws if no action has that title.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2001)
            ?: shadowOf(service.get()).lastForegroundNotification
        val action = shown.actions.first { it.title == button }
        service.withIntent(shadowOf(action.actionIntent).savedIntent).startCommand(0, ++startId)
        runUi()
    }

    private fun pickInDialog(index: Int) {
        // getView builds a fresh row, since the dialog list may not be laid out. performItemClick
        // then fires the list's listener with that position.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        runUi()
    }

    @Test
    fun songOpenedFromAnotherAppPlaysInThePlayer() {
        // A content URI served by another app's provider.
        val song = Uri.parse("content://files.example.provider/shared/Track.mp3")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW).setDataAndType(song, "audio/mpeg")).setup().get()
        runUi()
        // Drains started activities, skipping any others. If the player never starts,
        // nextStartedActivity returns null, the sequence ends and first throws.
        val open = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == AdvancedVideoPlayerActivity::class.java.name }
        assertEquals(song, open.data)
        assertEquals("audio/mpeg", open.type)
        // The read grant lets the player open the other app's content.
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        val (screen, service) = startBoundToPlayer(AdvancedVideoPlayerActivity::class.java, open)
        assertEquals(song.toString(), service.get().player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // With no title extra in the intent, the title equals the URI's last path segment.
        assertEquals("Track.mp3", service.get().currentTitle)
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.music_player_ui).visibility)
    }

    @Test
    fun queueIsSavedWalkedByTheNotificationAndRestoredOnPlay() {
        val first = Robolectric.buildService(VideoPlayerService::class.java).create()
        // "play" with nothing saved yet: the service only shows a toast and does not count as
        // running.
        first.withIntent(Intent(app, VideoPlayerService::class.java).setAction("play")).startCommand(0, 1)
        runUi()
        assertEquals("Please play a song from the app first", ShadowToast.getTextOfLatestToast())
        assertFalse(VideoPlayerService.IS_SERVICE_RUNNING)
        first.destroy()

        val service = Robolectric.buildService(VideoPlayerService::class.java).create()
        // Music mode; video_title names the item to start at.
        service.withIntent(Intent(app, VideoPlayerService::class.java).setAction("ACTION_PREPARE_PLAYLIST")
            .putExtra("web_mode", false).putExtra("video_title", "Song C").putExtra("media_type", "music")).startCommand(0, 1)
        val items = listOf("a", "b", "c").map {
            MediaItem.Builder().setUri("content://media/external/audio/media/$it")
                .setMediaMetadata(MediaMetadata.Builder().setTitle("Song ${it.uppercase()}").build()).build()
        }
        // Index 2 is Song C, matching video_title.
        service.get().setPlaylist(items, 2) // as the player screen hands it over
        runUi()
        // The wake lock is taken while the queue plays.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        val prefs = app.getSharedPreferences("media_session", Context.MODE_PRIVATE)
        // URIs and titles are saved in queue order as JSON arrays in media_session.
        assertEquals(JSONArray(items.map { it.localConfiguration!!.uri.toString() }).toString(), prefs.getString("playlist_uris", null))
        assertEquals("""["Song A","Song B","Song C"]""", prefs.getString("playlist_titles", null))
        val player = service.get().player!!
        // Pause appears rather than Play because the queue is playing.
        assertEquals(listOf("Previous", "Pause", "Next", "Stop"),
            shadowOf(service.get()).lastForegroundNotification.actions.map { it.title.toString() })

        // Next from the last item (2) wraps to 0, and Previous from 0 wraps back to 2.
        press(service, "Next")
        assertEquals("wraps to the first", 0, player.currentMediaItemIndex)
        press(service, "Previous")
        assertEquals("wraps to the last", 2, player.currentMediaItemIndex)
        // Stop empties the queue, stops the service itself, releases the wake lock and clears the
        // flag.
        press(service, "Stop")
        assertFalse(VideoPlayerService.IS_SERVICE_RUNNING)
        assertEquals(0, player.mediaItemCount)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(wakeLock.isHeld)
        service.destroy()

        // A new service with a bare "play" rebuilds the queue from media_session. Stop happened at
        // index 2, so it resumes there.
        val again = Robolectric.buildService(VideoPlayerService::class.java).create()
        again.withIntent(Intent(app, VideoPlayerService::class.java).setAction("play")).startCommand(0, 1)
        runUi()
        assertEquals(3, again.get().player!!.mediaItemCount)
        assertEquals("at the last item played", 2, again.get().player!!.currentMediaItemIndex)
        assertTrue(VideoPlayerService.IS_SERVICE_RUNNING)
    }

    @Test
    fun notificationPlaysAndPausesThePageMedia() {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/watch"))).setup()
        runUi()
        val webView = main.get().findCurrentWebFragment()!!.webView!!
        val service = Robolectric.buildService(VideoPlayerService::class.java).create()
        // In web mode the service drives the page's media through JavaScript, so no ExoPlayer is
        // created.
        service.withIntent(Intent(app, VideoPlayerService::class.java).setAction("play")
            .putExtra("web_mode", true).putExtra("video_title", "Page video")).startCommand(0, 1)
        runUi()
        // lastEvaluatedJavascript is the latest script sent to that WebView.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("v.play()"))
        assertNull("web mode needs no ExoPlayer", service.get().player)

        press(service, "Pause")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("v.pause()"))

        // The immediate_media_action extra in a new intent to MainActivity also plays the page
        // media.
        main.newIntent(Intent(app, MainActivity::class.java).putExtra("immediate_media_action", "play"))
        runUi(600)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("v.play()"))
    }

    @Test
    fun controlsSetSpeedSeekSleepAndBackgroundPlay() {
        // The speed is stored as a string.
        app.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit().putString("vp_speed", "1.25").commit()
        val (screen, service) = startBoundToPlayer(AdvancedVideoPlayerActivity::class.java,
            playerIntent("content://media/external/video/media/5", "Clip", "video"))
        val activity = screen.get()
        val player = service.get().player!!
        assertEquals("default speed from settings", 1.25f, player.playbackParameters.speed)

        activity.findViewById<View>(R.id.btn_speed).performClick()
        pickInDialog(4) // 1.5x
        assertEquals(1.5f, player.playbackParameters.speed)
        // The button label follows the chosen speed.
        assertEquals("1.5x", activity.findViewById<TextView>(R.id.btn_speed).text.toString())

        val overlay = activity.findViewById<View>(R.id.gesture_overlay)
        val t = SystemClock.uptimeMillis()
        // A fling of 600 px to the right in 20 ms at y 300: down at t, move at t+10, up at t+20.
        // Nothing loads, so the position goes from 0 straight to the seek target of 10,000.
        for ((action, x, dt) in listOf(Triple(MotionEvent.ACTION_DOWN, 100f, 0L), Triple(MotionEvent.ACTION_MOVE, 400f, 10L), Triple(MotionEvent.ACTION_UP, 700f, 20L))) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, 300f, 0))
        }
        runUi()
        assertEquals("a fling seeks 10 s on", 10_000L, player.currentPosition)
        // 10 px inside the overlay's right edge.
        val right = overlay.width - 10f
        // Two taps whose second down comes 100 ms after the first up, within Android's default
        // double-tap timeout. They seek from 10,000 to 20,000.
        for ((action, dt) in listOf(MotionEvent.ACTION_DOWN to 100L, MotionEvent.ACTION_UP to 150L, MotionEvent.ACTION_DOWN to 250L, MotionEvent.ACTION_UP to 300L)) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t + dt, t + dt, action, right, 300f, 0))
        }
        runUi()
        assertEquals("a double tap on the right seeks 10 s on", 20_000L, player.currentPosition)

        // Background play is switched on before the screen is stopped, so playWhenReady stays
        // true.
        activity.findViewById<View>(R.id.btn_bg_play).performClick()
        screen.pause().stop()
        assertTrue("background play keeps the video going", player.playWhenReady)
        // The screen is resumed again so the next clicks reach a live activity.
        screen.start().resume()

        activity.findViewById<View>(R.id.music_btn_more).performLongClick()
        pickInDialog(1) // 15 min
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_sleep_timer).visibility)
        // One second past the 15 minutes, so the timer's pause is already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusSeconds(1))
        assertFalse("the sleep timer pauses", player.playWhenReady)
    }

    /** A file in the media library (Robolectric's media provider) with the bytes write gives it. */
    private fun addMedia(collection: Uri, name: String, mime: String, write: (OutputStream) -> Unit): Uri =
        app.contentResolver.insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
        })!!.also { app.contentResolver.openOutputStream(it)!!.use(write) }

    @Test
    fun historyRowsAfterAutoAdvanceNameTheirItemsAndInfoShowsTheCurrentOne() {
        // 0.3 s of silence as WAV (8 kHz mono PCM), which ExoPlayer plays here to the end at once
        val wav = ByteBuffer.allocate(44 + 4800).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + 4800)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(4800).array()
        val titles = arrayListOf("Alpha", "Beta", "Gamma")
        // One silent WAV per title, named after it.
        val urls = titles.map { addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "$it.wav", "audio/x-wav") { out -> out.write(wav) }.toString() }
        val (screen, service) = startBoundToPlayer(AdvancedVideoPlayerActivity::class.java, playerIntent(urls[0], "Alpha", "music")
            .putStringArrayListExtra("playlist_urls", ArrayList(urls)).putStringArrayListExtra("playlist_titles", titles))
        val player = service.get().player!!
        // The silent clips end at once, so the player advances by itself; the test waits for the
        // last item.
        eventually({ player.currentMediaItemIndex }) { player.currentMediaItemIndex == 2 }
        val history = MediaHistoryDatabase.getDatabase(app).mediaHistoryDao()
        // Each played URL's history row must carry its own title, not the one passed with the
        // first item. The filter drops rows for any other URLs.
        eventually({ runBlocking { history.getRecentMedia(20) } }) {
            runBlocking { history.getRecentMedia(20) }.filter { it.url in urls }.associate { it.url to it.title } == urls.zip(titles).toMap()
        }

        screen.get().findViewById<View>(R.id.music_btn_info).performClick()
        val info = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The info dialog describes Gamma, the item now playing. Its 0.3 s shows as 00:00.
        assertEquals("Title: Gamma\nLocation: ${urls[2]}\nDuration: 00:00", info)
        // The add-to-playlist button is hidden while no playlists exist.
        assertEquals("no playlists to add to", View.GONE, screen.get().findViewById<View>(R.id.music_btn_add_playlist).visibility)
    }

    @Test
    fun photoToolbarZoomsSharesAndDeletesTheShownPhoto() {
        val titles = arrayListOf("P1", "P2", "P3")
        // Three 40×30 PNG images in the media library.
        val photos = titles.map { title ->
            addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$title.png", "image/png") {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        // Photo mode, opened at P2 through start_index.
        val viewer = Robolectric.buildActivity(AdvancedVideoPlayerActivity::class.java, playerIntent(photos[1].toString(), "P2", "photo")
            .putStringArrayListExtra("playlist_urls", ArrayList(photos.map { it.toString() })).putStringArrayListExtra("playlist_titles", titles)
            .putExtra("start_index", 1)).setup().get()
        val pager = viewer.findViewById<ViewPager2>(R.id.iv_view_pager)
        // ViewPager2's first child is its RecyclerView. The holder for the current page is null
        // until it is bound.
        val shown = { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView as ImageView? }
        eventually { shown()?.drawable != null }
        // MSCALE_X of the image matrix; the first reading is the fitted scale used as the
        // baseline.
        val scale = { FloatArray(9).also { shown()!!.imageMatrix.getValues(it) }[Matrix.MSCALE_X] }
        val fitted = scale()
        viewer.findViewById<View>(R.id.btn_image_zoom_in).performClick()
        // Zoom in doubles the fitted scale, and zoom out returns it.
        assertEquals(fitted * 2, scale(), 0.001f)
        viewer.findViewById<View>(R.id.btn_image_zoom_out).performClick()
        assertEquals(fitted, scale(), 0.001f)

        viewer.findViewById<View>(R.id.btn_image_share).performClick()
        // The started activity is a chooser; its EXTRA_INTENT is the ACTION_SEND with the shown
        // photo as EXTRA_STREAM.
        val send = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(photos[1], send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // Delete asks for confirmation first; the positive button confirms.
        viewer.findViewById<View>(R.id.btn_image_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUi()
        // P2 leaves the queue and the pager. P3 moves into its place and titles the screen, and
        // the provider row is gone.
        assertEquals(listOf(photos[0], photos[2]).map { it.toString() }, viewer.playlistUrls)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals("P3", viewer.tvImageTitle.text.toString())
        assertEquals(0, app.contentResolver.query(photos[1], null, null, null, null)!!.use { it.count })
    }

    @Test
    fun equalizerPresetAndEightDAudioAreKept() {
        val (music, service) = startBoundToPlayer(AdvancedVideoPlayerActivity::class.java,
            playerIntent("content://media/external/audio/media/9", "Song", "music"))
        music.get().findViewById<View>(R.id.music_btn_eq).performClick()
        // The EQ button starts EqualizerActivity, which is then bound to the same service.
        val open = shadowOf(music.get()).nextStartedActivity
        val (eqScreen, _) = startBoundToPlayer(EqualizerActivity::class.java, open, service)
        val eq = eqScreen.get()

        val presets = eq.findViewById<LinearLayout>(R.id.presets_container)
        (0 until presets.childCount).map { presets.getChildAt(it) as Button }.first { it.text == "Pop" }.performClick()
        val fx = app.getSharedPreferences("audio_fx_settings", Context.MODE_PRIVATE)
        // Pop is stored as preset 6.
        assertEquals(6, fx.getInt("current_preset", -1))
        // Robolectric's equalizer has 5 bands with a level range of 0..0, so the levels are clamped
        assertTrue((0 until 5).all { fx.contains("eq_band_$it") })

        // The 8D switch writes the pref, enables the service's processor and updates the label.
        eq.findViewById<SwitchCompat>(R.id.switch_8d_audio).performClick()
        assertTrue(fx.getBoolean("eight_d_enabled", false))
        assertTrue(service.get().eightDAudioProcessor!!.enabled)
        assertEquals("8D Audio: ON", eq.findViewById<TextView>(R.id.tv_8d_status).text.toString())
    }

    @Test
    fun equalizerWithoutPlayingMusicCloses() {
        // No music service is playing here.
        val (eq, _) = startBoundToPlayer(EqualizerActivity::class.java, Intent(app, EqualizerActivity::class.java))
        assertEquals("Please play music first", ShadowToast.getTextOfLatestToast())
        // With nothing playing, the screen shows a toast and finishes.
        assertTrue(eq.get().isFinishing)
    }
}
