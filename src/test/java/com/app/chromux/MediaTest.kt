/*
 * The Media screen: the device's music, videos and photos from MediaStore
 * (Robolectric's fake media provider), sorted and by tab; sample items when there is none; a tap
 * opens AdvancedVideoPlayerActivity with a same-type playlist, which plays through
 * VideoPlayerService and writes a media history row; the recent strip and its removal; photos in
 * the image pager and PhotoViewerActivity.
 */
package com.app.chromux

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.chromux.media.data.MediaHistoryDatabase
import com.app.chromux.media.data.MediaHistoryEntity
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowAlertDialog
import standin.LocalInternet
import unnamed.KeyDerivation

/**
 * Each test seeds Robolectric's media provider through the content resolver and opens the Media
 * screen with the OPEN_MEDIA extra. It then waits with eventually, because the screen's queries
 * and history writes finish on real threads after the UI call returns.
 */
@RunWith(RobolectricTestRunner::class)
class MediaTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every use goes through getDatabase(app) for the current test's
     * application.
     */
    private val history get() = MediaHistoryDatabase.getDatabase(app).mediaHistoryDao()
    /**
     * The last permission is given as a plain string. It is the partial photo grant used alone in
     * accessToSelectedPhotosAloneListsMedia.
     */
    private val mediaPermissions = arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_IMAGES, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")

    @Before
    fun setUp() {
        installStartupProvider()
        LocalInternet.start()
        // The running-player flag is reset and the media history emptied, so each test starts with
        // no player marked as running and no recent items.
        VideoPlayerService.IS_SERVICE_RUNNING = false
        runBlocking { history.clearHistory() }
    }

    /**
     * Inserts one row into the given collection. DISPLAY_NAME is the title plus the MIME subtype,
     * so "Beta" with "audio/mpeg" becomes "Beta.mpeg". IS_MUSIC is 1 only for audio types, and
     * that is the column the music tab's selection narrows on. A null insert result turns into an
     * exception through !!.
     */
    private fun addMedia(collection: Uri, title: String, mime: String, size: Long = 100): Uri =
        app.contentResolver.insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, title + "." + mime.substringAfter('/'))
            put(MediaStore.MediaColumns.TITLE, title)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.SIZE, size)
            put(MediaStore.Audio.Media.IS_MUSIC, if (mime.startsWith("audio/")) 1 else 0)
        })!!

    private fun openMedia(): Pair<MainActivity, MediaFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).putExtra("OPEN_MEDIA", true)).setup().get()
        runUi()
        // single() fails if the activity shows no MediaFragment or more than one.
        return main to main.supportFragmentManager.fragments.filterIsInstance<MediaFragment>().single()
    }

    private val MediaFragment.grid get() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Titles are read in adapter order by scrolling to each row, so long lists are read in full.
     */
    private fun MediaFragment.gridTitles() = rowTexts(grid, R.id.media_title)

    @Test
    fun deviceMediaIsListedByTabAndSortOrder() {
        shadowOf(app).grantPermissions(*mediaPermissions)
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Beta", "audio/mpeg", 5_000_000)
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Alpha", "audio/mpeg", 1_000_000)
        val clip = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Clip", "video/mp4", 9_000_000)
        val (main, media) = openMedia()
        // The default order puts Alpha before Beta.
        eventually({ media.gridTitles() }) { media.gridTitles() == listOf("Alpha", "Beta") }

        media.requireView().findViewById<View>(R.id.btn_sort).performClick()
        // With sizes of 1,000,000 and 5,000,000, the largest-first order gives Beta then Alpha.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2) // Size (Largest first)
        eventually({ media.gridTitles() }) { media.gridTitles() == listOf("Beta", "Alpha") }
        // The chosen order is stored as "size_desc" in MediaPrefs.
        assertEquals("size_desc", app.getSharedPreferences("MediaPrefs", Context.MODE_PRIVATE).getString("sort_order", null))

        // Robolectric's media provider answers every collection with all its files (only the
        // app's IS_MUSIC selection narrows the music tab), so the Videos tab lists all, by size.
        media.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // Largest first over all three files, 9,000,000 then 5,000,000 then 1,000,000, gives Clip,
        // Beta, Alpha.
        eventually({ media.gridTitles() }) { media.gridTitles() == listOf("Clip", "Beta", "Alpha") }
        rowWith(media.grid, R.id.media_title, "Clip").performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals("video", open.getStringExtra("media_type"))
        // video_path carries the inserted content URI as a string.
        assertEquals(clip.toString(), open.getStringExtra("video_path"))
    }

    @Test
    fun withoutMediaAccessItAsksAndWithNoMediaShowsSamples() {
        val (main, media) = openMedia()
        // With no permission granted, the screen shows the permission title instead of a grid and
        // asks for access.
        assertEquals(app.getString(R.string.media_permission_needed_title),
            media.requireView().findViewById<TextView>(R.id.empty_title).text.toString())
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_MEDIA_AUDIO))

        // The permissions are granted before the result is delivered, so a fresh permission check
        // inside the screen agrees with the result array.
        shadowOf(app).grantPermissions(*mediaPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size)) // all PERMISSION_GRANTED
        // With access but no device media, the grid shows sample items starting with "Song 1".
        eventually { media.gridTitles().firstOrNull() == "Song 1" }

        rowWith(media.grid, R.id.media_title, "Song 1").performClick()
        assertTrue(shownSnackbars(main.window.decorView).contains(app.getString(R.string.media_sample_hint)))
        // A sample row only shows the hint snackbar. The sequence drains every recorded start and
        // expects none aimed at the player.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == AdvancedVideoPlayerActivity::class.java.name })
    }

    @Test
    fun accessToSelectedPhotosAloneListsMedia() {
        val selectedOnly = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
        val (main, media) = openMedia()
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(selectedOnly)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (request.requestedPermissions[it] == selectedOnly) 0 else -1 })
        eventually { media.gridTitles().isNotEmpty() }

        // Opened again later, the screen lists media without asking
        val (again, reopened) = openMedia()
        eventually { reopened.gridTitles().isNotEmpty() }
        // The safe call and orEmpty let the check pass when no request was made at all.
        assertTrue(shadowOf(again).lastRequestedPermission?.requestedPermissions.orEmpty().none { it == selectedOnly })
    }

    // Denied access shows the "Allow access to media" empty state, not a blank screen.
    @Test
    fun deniedAccessShowsTheEmptyState() {
        val (main, media) = openMedia()
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { -1 }) // all PERMISSION_DENIED
        runUi()
        assertTrue(media.requireView().findViewById<View>(R.id.empty_title).isShown)
    }

    @Test
    fun tappedSongPlaysWithItsPlaylistAndEntersHistory() {
        shadowOf(app).grantPermissions(*mediaPermissions)
        val alpha = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Alpha", "audio/mpeg", 1_000)
        val beta = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Beta", "audio/mpeg", 2_000)
        val (main, media) = openMedia()
        eventually({ media.gridTitles() }) { media.gridTitles() == listOf("Alpha", "Beta") }

        rowWith(media.grid, R.id.media_title, "Beta").performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(AdvancedVideoPlayerActivity::class.java.name, open.component!!.className)
        assertEquals(beta.toString(), open.getStringExtra("video_path"))
        assertEquals("music", open.getStringExtra("media_type"))
        // Tapping Beta passes the whole music list in grid order, with Beta's index 1 as the
        // starting point.
        assertEquals(listOf(alpha.toString(), beta.toString()), KeyDerivation.urls)
        assertEquals(1, KeyDerivation.startIndex)

        // startBoundToPlayer hands the service the start intents the screen sent, then answers the
        // screen's bind, so the player holds the playlist before the screen reads it.
        val (screen, service) = startBoundToPlayer(AdvancedVideoPlayerActivity::class.java, open)
        val player = service.get().player!!
        assertEquals(2, player.mediaItemCount)
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.music_player_ui).visibility)
        assertEquals("Beta", screen.get().findViewById<TextView>(R.id.tv_music_title).text.toString())
        val queue = app.getSharedPreferences("media_session", Context.MODE_PRIVATE)
        // The queue is stored as a JSON array string in the media_session preferences.
        assertEquals(JSONArray(listOf(alpha.toString(), beta.toString())).toString(), queue.getString("playlist_uris", null))
        // The history row is written off the main thread, so it is polled until it appears with
        // Beta's URL, type and title.
        eventually { runBlocking { history.getRecentMedia(20) }.any { it.url == beta.toString() && it.mediaType == "music" && it.title == "Beta" } }
    }

    @Test
    fun recentItemCanBeRemovedFromHistory() {
        shadowOf(app).grantPermissions(*mediaPermissions)
        runBlocking { history.insertMedia(MediaHistoryEntity("content://media/external/audio/media/77", "Old Song", "music", "", 1L)) }
        val (_, media) = openMedia()
        val strip = media.requireView().findViewById<RecyclerView>(R.id.recycler_recent_history)
        // The strip lists the inserted history row even though the device has no media.
        eventually { rowTexts(strip, R.id.media_title) == listOf("Old Song") }

        rowWith(strip, R.id.media_title, "Old Song").performLongClick()
        // Item 0 of the long-press dialog removes the entry from history.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // Remove from History
        eventually { runBlocking { history.getRecentMedia(20) }.isEmpty() }
        // Once the history is empty, the whole recent section is hidden with GONE, not left as an
        // empty strip.
        eventually { media.requireView().findViewById<View>(R.id.layout_recent_history).visibility == View.GONE }
    }

    @Test
    fun tappedPhotoOpensTheImagePagerAtIt() {
        shadowOf(app).grantPermissions(*mediaPermissions)
        val p1 = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "P1", "image/jpeg")
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "P2", "image/jpeg")
        val (main, media) = openMedia()
        // Tab 2 is the photos tab.
        media.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        eventually({ media.gridTitles() }) { media.gridTitles() == listOf("P1", "P2") }

        rowWith(media.grid, R.id.media_title, "P2").performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals("photo", open.getStringExtra("media_type"))
        val viewer = Robolectric.buildActivity(AdvancedVideoPlayerActivity::class.java, open).setup().get()
        runUi()
        // Opening a photo must start no service.
        assertNull("photos need no player", shadowOf(app).nextStartedService)
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.image_viewer_ui).visibility)
        val pager = viewer.findViewById<ViewPager2>(R.id.iv_view_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        // The pager opens at P2, which is index 1 of the two photos.
        assertEquals(1, pager.currentItem)
        // Passing false skips the smooth scroll, so a single runUi is enough to update the title
        // and videoUrl.
        pager.setCurrentItem(0, false)
        runUi()
        assertEquals("P1", viewer.tvImageTitle.text.toString())
        assertEquals(p1.toString(), viewer.videoUrl)
    }

    @Test
    fun photoViewerShowsPositionAndSharesThePhoto() {
        val urls = arrayListOf("https://img.example/1.jpg", "https://img.example/2.jpg", "https://img.example/3.jpg")
        val viewer = Robolectric.buildActivity(PhotoViewerActivity::class.java, Intent(app, PhotoViewerActivity::class.java)
            .putStringArrayListExtra("photo_urls", urls).putExtra("start_index", 2)).setup().get()
        runUi()
        // start_index is zero-based, so index 2 of three photos reads "3 / 3".
        assertEquals("3 / 3", viewer.findViewById<TextView>(R.id.photo_title).text.toString())
        viewer.findViewById<View>(R.id.btn_share).performClick()
        val chooser = shadowOf(viewer).nextStartedActivity
        // Sharing starts a chooser. The wrapped intent in EXTRA_INTENT carries the current photo's
        // URL as text.
        assertEquals(urls[2], chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val empty = Robolectric.buildActivity(PhotoViewerActivity::class.java, Intent(app, PhotoViewerActivity::class.java)).setup().get()
        // Without photo_urls the viewer finishes as soon as it starts.
        assertTrue(empty.isFinishing)
    }
}
