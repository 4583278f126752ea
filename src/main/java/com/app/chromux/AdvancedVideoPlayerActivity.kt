/*
 * The media screen for video, music and photos. Video and music play through VideoPlayerService:
 * the activity starts the service (ACTION_PREPARE_PLAYLIST), binds it (ActivityServiceConnection),
 * hands it the playlist and shows the service's ExoPlayer in a PlayerView with the custom controls
 * (CustomVideoControls), or in the music screen for media type "music". AdvancedPlayerListener
 * keeps the screen in step with the player. Photos (media type "photo") open in an image pager and
 * need no service.
 *
 * Input: extras video_path, video_title, media_type (video, music or photo), playlist_urls,
 * playlist_titles, start_index; or the playlist MediaFragment leaves in KeyDerivation; or a VIEW
 * data URI with its type. With none of these (the media notification, the widget) the screen
 * attaches to what the service is already playing.
 */
package com.app.chromux

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.PictureInPictureParams
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Rational
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.chromux.databinding.ActivityAdvancedVideoPlayerBinding
import com.app.chromux.databinding.LayoutVideoMenuBottomSheetBinding
import com.app.chromux.ui.view.ZoomableImageView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ActivityServiceConnection
import unnamed.AdvancedPlayerListener
import unnamed.AudioLanguageMenu
import unnamed.BackPressCallback
import unnamed.ClickRouter
import unnamed.CustomVideoControls
import unnamed.DialogClickRouter
import unnamed.GestureControls
import unnamed.KeyDerivation
import unnamed.PageChangeDispatcher
import unnamed.PlaybackSpeedController
import unnamed.PlayerActionLambda
import unnamed.PlayerNavAction
import unnamed.PlayerPrevAction
import unnamed.PlayerToggleHandler
import unnamed.SaveMediaHistoryTask
import unnamed.SeekBarChangeHandler
import unnamed.SeekPlayerLambda
import unnamed.SleepTimer
import unnamed.SubtitleManager
import java.io.File
import java.util.Locale

class AdvancedVideoPlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdvancedVideoPlayerBinding

    var playerService: VideoPlayerService? = null
    /**
     * Nothing in this class sets this to true. onDestroy checks it so that unbindService runs at
     * most once, and it resets it to false.
     */
    var isBound = false
    /**
     * Built with this activity before onCreate runs; onDestroy unbinds it only when isBound is
     * true.
     */
    private val serviceConnection = ActivityServiceConnection(this)
    /**
     * The one listener instance that initializePlayerFromService attaches and onDestroy removes.
     * Removing and re-adding the same object keeps it from being registered twice.
     */
    private val playerListener = AdvancedPlayerListener(this)

    /**
     * Filled by readIntent from video_path or the VIEW data URI. It is empty when the screen only
     * attaches to what the service is already playing.
     */
    var videoUrl = ""
    var videoTitle = "Media"
    /**
     * Set to "video", "music" or "photo" by readIntent. It decides which screen onCreate builds
     * and whether the resume and pause logic applies.
     */
    var mediaType = "video"
    var playlistUrls: ArrayList<String>? = null
    var playlistTitles: ArrayList<String>? = null
    /**
     * Index of the first item to play or show. It is clamped into the list's range wherever it is
     * used.
     */
    private var startIndex = 0

    /**
     * Read by onStop. When it is true, leaving the screen does not pause a video.
     */
    var allowBackgroundPlay = false
    var isFullScreen = false
    // Lets AdvancedPlayerListener retry a music queue that dropped to IDLE only once per load
    var idleRecoveryAttempted = false
    /**
     * Main-thread handler. It runs the music progress loop and the PixelCopy callback, and
     * onDestroy clears all of its callbacks.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Set in onCreate before any helper that receives this activity is built. Touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var playerView: PlayerView
    lateinit var customControls: CustomVideoControls
    lateinit var audioTrackManager: AudioLanguageMenu
    lateinit var subtitleManager: SubtitleManager
    lateinit var playbackSpeedControl: PlaybackSpeedController
    private var sleepTimer: SleepTimer? = null
    private var pulseAnimator: ObjectAnimator? = null

    // Music screen
    private lateinit var musicPlayerUi: View
    private lateinit var cvAlbumArt: View
    private lateinit var ivAlbumArt: ImageView
    private lateinit var ivBlurBg: ImageView
    private lateinit var musicSeekBar: SeekBar
    private lateinit var musicBtnFavorite: ImageButton
    private lateinit var musicBtnShuffle: ImageButton
    private lateinit var musicBtnRepeat: ImageButton
    var musicBtnPlayPause: FloatingActionButton? = null
    // Read as a field by SeekBarChangeHandler (Java)
    @JvmField
    var musicCurrentTime: TextView? = null
    var musicTotalTime: TextView? = null
    lateinit var tvMusicTitle: TextView
    lateinit var tvMusicArtist: TextView
    var tvSleepTimer: TextView? = null

    // Image screen
    private lateinit var imageViewerUi: View
    private lateinit var imageToolbar: View
    lateinit var tvImageTitle: TextView
    lateinit var ivImageBlurBg: ImageView

    // Resume positions and favourites ("media_playback"); player defaults ("ChromuxSettings")
    private val playbackPrefs by lazy { PlayerActionLambda(this, 1)() as SharedPreferences }
    private val settingsPrefs by lazy { PlayerActionLambda(this, 2)() as SharedPreferences }

    // Moves the music seek bar (progress in thousandths of the duration) and the time labels
    // once a second while music plays; AdvancedPlayerListener posts and removes it.
    val updateMusicProgressAction: Runnable = object : Runnable {
        override fun run() {
            val player = playerService?.player
            if (player != null && player.duration > 0) {
                // Scaled to the seek bar's max of 1000. For example, a position of 90 000 ms in a
                // 180 000 ms track gives 90 000 × 1000 / 180 000 = 500. The multiply happens
                // first, in Long, so no precision is lost.
                musicSeekBar.progress = (player.currentPosition * 1000 / player.duration).toInt()
                musicCurrentTime?.text = formatTime(player.currentPosition)
                musicTotalTime?.text = formatTime(player.duration)
            }
            // Reposts itself every second even when there is no player or duration. Only
            // removeCallbacks (in setupVideoUI or onDestroy) ends the loop.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and then bound, so the same root view is both the binding's root
        // and the content view that the insets listener is attached to.
        val root = layoutInflater.inflate(R.layout.activity_advanced_video_player, null)
        binding = ActivityAdvancedVideoPlayerBinding.bind(root)
        setContentView(root)

        playerView = findViewById(R.id.player_view)
        musicPlayerUi = findViewById(R.id.music_player_ui)
        cvAlbumArt = findViewById(R.id.cv_album_art)
        ivAlbumArt = findViewById(R.id.iv_album_art)
        ivBlurBg = findViewById(R.id.iv_blur_bg)
        musicSeekBar = findViewById(R.id.music_seek_bar)
        musicBtnFavorite = findViewById(R.id.music_btn_favorite)
        musicBtnShuffle = findViewById(R.id.music_btn_shuffle)
        musicBtnRepeat = findViewById(R.id.music_btn_repeat)
        musicBtnPlayPause = findViewById(R.id.music_btn_play_pause)
        musicCurrentTime = findViewById(R.id.music_current_time)
        musicTotalTime = findViewById(R.id.music_total_time)
        tvMusicTitle = findViewById(R.id.tv_music_title)
        tvMusicArtist = findViewById(R.id.tv_music_artist)
        tvSleepTimer = findViewById(R.id.tv_sleep_timer)
        imageViewerUi = findViewById(R.id.image_viewer_ui)
        imageToolbar = findViewById(R.id.image_toolbar)
        tvImageTitle = findViewById(R.id.tv_image_title)
        ivImageBlurBg = findViewById(R.id.iv_image_blur_bg)

        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            // Keeps the controls clear of the system bars
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top padding of the top bar and the bottom padding of the bottom controls
            // follow the insets. The other sides reuse the root's own padding values.
            v.findViewById<View>(R.id.top_bar)?.setPadding(v.paddingLeft, bars.top, v.paddingRight, v.paddingBottom)
            v.findViewById<View>(R.id.bottom_controls)?.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
            insets
        }
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 2))
        // Keeping the screen on is the default; a false value in settingsPrefs turns it off.
        if (settingsPrefs.getBoolean("vp_keep_screen_on", true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Must run before the controls and the photo/service branch below, because they read
        // mediaType, videoUrl and the playlist that it sets.
        readIntent()

        audioTrackManager = AudioLanguageMenu(this)
        subtitleManager = SubtitleManager(this)
        // findViews has to come before setClickListeners. Each callback is a small action object
        // bound to this activity, with the number selecting the action.
        customControls = CustomVideoControls(this, playerView).apply {
            findViews()
            setClickListeners()
            onPlayPause = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 13)::invoke
            onSeek = PlayerToggleHandler(this@AdvancedVideoPlayerActivity, 1)
            onFullScreen = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 7)::invoke
            onSpeed = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 8)::invoke
            onSubtitle = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 9)::invoke
            onRotation = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 10)::invoke
            onResize = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 11)::invoke
            onScreenshot = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 3)::invoke
            onPip = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 5)::invoke
            onBackgroundPlay = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 4)::invoke
            onAudioTrack = PlayerActionLambda(this@AdvancedVideoPlayerActivity, 0)::invoke
            onEightD = PlayerToggleHandler(this@AdvancedVideoPlayerActivity, 0)
            isEightDEnabled = { playerService?.isEightDEnabled() == true }
        }
        // The saved default speed is stored as a string. A missing or unparsable value falls back
        // to 1.0.
        playbackSpeedControl = PlaybackSpeedController(this, settingsPrefs.getString("vp_speed", "1.0")?.toFloatOrNull() ?: 1.0f)
        customControls.updateSpeedLabel(playbackSpeedControl.speed)

        // Video gestures (tap, double-tap and fling seek) over the overlay
        GestureControls(this, binding.gestureOverlay)

        // Music screen
        musicSeekBar.max = 1000
        findViewById<View>(R.id.music_btn_back).setOnClickListener { PlayerActionLambda(this, 6)() }
        musicBtnPlayPause?.setOnClickListener { PlayerActionLambda(this, 13)() }
        musicBtnFavorite.setOnClickListener {
            // Copied into a new HashSet because the set returned by SharedPreferences must not be
            // modified in place.
            val favorites = HashSet(playbackPrefs.getStringSet("favorites", emptySet()) ?: emptySet())
            // Toggles the current item. remove returns false when the URL was not a favourite, and
            // in that case it is added instead.
            if (!favorites.remove(videoUrl)) favorites.add(videoUrl)
            playbackPrefs.edit().putStringSet("favorites", favorites).apply()
            checkFavoriteStatus()
        }
        findViewById<View>(R.id.music_btn_eq).setOnClickListener {
            startActivity(Intent(this, EqualizerActivity::class.java))
        }
        findViewById<View>(R.id.music_btn_info).setOnClickListener {
            // Durations that are zero or negative (unknown, before preparation) become null and
            // are shown as "Unknown".
            val duration = playerService?.player?.duration?.takeIf { it > 0 }
            AlertDialog.Builder(this)
                .setTitle("Info")
                .setMessage("Title: $videoTitle\nLocation: $videoUrl\nDuration: ${duration?.let { formatTime(it) } ?: "Unknown"}")
                .setPositiveButton("OK", null)
                .show()
        }
        findViewById<View>(R.id.music_btn_more).apply {
            setOnClickListener { showVideoMenu() }
            // Long press: sleep timer
            setOnLongClickListener {
                AlertDialog.Builder(this@AdvancedVideoPlayerActivity)
                    .setTitle("Sleep Timer")
                    .setItems(arrayOf("Off", "15 min", "30 min", "45 min", "60 min"), DialogClickRouter(this@AdvancedVideoPlayerActivity, 0))
                    .show()
                // Returning true consumes the long press, so the normal click (the menu) does not
                // also fire.
                true
            }
        }

        // Image screen
        findViewById<View>(R.id.btn_image_back).setOnClickListener { PlayerActionLambda(this, 6)() }
        // shownPhoto is null until the current page has been laid out, so taps before then do
        // nothing.
        findViewById<View>(R.id.btn_image_zoom_in).setOnClickListener { shownPhoto()?.zoomBy(2f) }
        findViewById<View>(R.id.btn_image_zoom_out).setOnClickListener { shownPhoto()?.zoomBy(0.5f) }
        findViewById<View>(R.id.btn_image_share).setOnClickListener {
            // Content URIs (media library, downloads) go out as they are, files through the app's
            // FileProvider
            try {
                val uri = Uri.parse(videoUrl).let {
                    // A non-content URI must carry a file path, and the FileProvider authority
                    // must match the one declared for the app. Either failure lands in the catch
                    // below.
                    if (it.scheme == "content") it else FileProvider.getUriForFile(this, "$packageName.fileprovider", File(it.path!!))
                }
                val share = Intent(Intent.ACTION_SEND).apply {
                    // Falls back to a generic image type when the resolver cannot name one, such
                    // as for file URIs served through the FileProvider.
                    type = contentResolver.getType(uri) ?: "image/*"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(share, "Share image"))
            } catch (e: Exception) {
                showSnackbar("Cannot share this image")
            }
        }
        findViewById<View>(R.id.btn_image_delete).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Delete Photo")
                .setMessage("Delete '$videoTitle'?")
                .setPositiveButton("Delete") { _, _ -> deleteShownPhoto() }
                .setNegativeButton("Cancel", null)
                .show()
        }

        // Photos never start or bind the service.
        if (mediaType == "photo") {
            setupImageUI()
        } else {
            // With an empty videoUrl (notification or widget launch) the service is not started.
            // The bind below then only attaches to whatever the service already holds.
            if (videoUrl.isNotEmpty()) {
                // Builds the player in the service and promotes it to foreground; the playlist
                // follows once bound.
                val intent = Intent(this, VideoPlayerService::class.java).apply {
                    action = "ACTION_PREPARE_PLAYLIST"
                    putExtra(VideoPlayerService.EXTRA_WEB_MODE, false)
                    putExtra(VideoPlayerService.EXTRA_VIDEO_TITLE, videoTitle)
                    putExtra(VideoPlayerService.EXTRA_MEDIA_TYPE, mediaType)
                }
                ContextCompat.startForegroundService(this, intent)
            }
            // The bind happens for every non-photo launch, so the screen can attach even when
            // nothing new is started. BIND_AUTO_CREATE creates the service if it is not running.
            bindService(Intent(this, VideoPlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Explicit extras win; a VIEW intent gives the data URI and a media type from its MIME type.
     * KeyDerivation's playlist is taken only when it holds the opened item, so a stale one from an
     * earlier MediaFragment launch is not reused.
     */
    private fun readIntent() {
        val data = intent.data
        // Precedence is the video_path extra, then the data URI, then empty. The title falls back
        // from video_title to the URI's last path segment, then to "Media".
        videoUrl = intent.getStringExtra("video_path") ?: data?.toString() ?: ""
        videoTitle = intent.getStringExtra("video_title") ?: data?.lastPathSegment ?: "Media"
        // The MIME type is consulted only when media_type is absent. For example, a VIEW intent of
        // type audio/mpeg gives "music", and any type other than image or audio gives "video".
        mediaType = intent.getStringExtra("media_type") ?: when {
            intent.type?.startsWith("image/") == true -> "photo"
            intent.type?.startsWith("audio/") == true -> "music"
            else -> "video"
        }
        if (intent.hasExtra("playlist_urls")) {
            playlistUrls = intent.getStringArrayListExtra("playlist_urls")
            playlistTitles = intent.getStringArrayListExtra("playlist_titles")
            startIndex = intent.getIntExtra("start_index", 0)
        } else if (videoUrl.isNotEmpty() && KeyDerivation.urls.contains(videoUrl)) {
            // Copies are taken so later changes to KeyDerivation's lists do not alter this
            // screen's playlist.
            playlistUrls = ArrayList(KeyDerivation.urls)
            playlistTitles = ArrayList(KeyDerivation.titles)
            startIndex = KeyDerivation.startIndex
        }
    }

    /**
     * Every item is tagged with the activity's current mediaType, not a type worked out per URL.
     */
    private fun buildMediaItem(url: String, title: String): MediaItem {
        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setExtras(Bundle().apply { putString("media_type", mediaType) })
            .build()
        return MediaItem.Builder().setUri(url).setMediaMetadata(metadata).build()
    }

    /**
     * Hands the whole playlist to the service, starting at start_index.
     */
    fun initializeServicePlaylist() {
        val urls = playlistUrls ?: return
        val items = urls.mapIndexed { i, url -> buildMediaItem(url, playlistTitles?.getOrNull(i) ?: "Media") }
        // The start index is clamped into the list. For example, start_index 7 with 5 URLs starts
        // at index 4, and a negative index starts at 0.
        playerService?.setPlaylist(items, startIndex.coerceIn(0, items.size - 1))
    }

    /**
     * Plays the single opened item when there is no playlist (and it is not already playing),
     * then shows the service's player and wires the controls that need it. The listener is called
     * once by hand so the screen matches the current item and state.
     */
    fun initializePlayerFromService() {
        // Returns silently while the service or its player is not available yet.
        val service = playerService ?: return
        val player = service.player ?: return
        // Replaces the queue only for a single opened item that differs from what is already
        // loaded. Reopening the same item keeps its position, and a playlist is handed over by
        // initializeServicePlaylist instead.
        if (playlistUrls.isNullOrEmpty() && videoUrl.isNotEmpty() &&
            player.currentMediaItem?.localConfiguration?.uri?.toString() != videoUrl) {
            service.setPlaylist(listOf(buildMediaItem(videoUrl, videoTitle)), 0)
        }
        player.removeListener(playerListener)
        player.addListener(playerListener)
        playerView.player = player
        audioTrackManager.player = player
        subtitleManager.player = player

        // Next and previous controls are rebuilt around the current player object each time, so
        // they never point at an older instance.
        customControls.onNext = PlayerNavAction(player, this)
        customControls.onPrevious = PlayerPrevAction(player, this)
        findViewById<View>(R.id.music_btn_next).setOnClickListener { PlayerNavAction(player, this)() }
        findViewById<View>(R.id.music_btn_prev).setOnClickListener { PlayerPrevAction(player, this)() }
        musicSeekBar.setOnSeekBarChangeListener(SeekBarChangeHandler(player, this, 0))
        // Shuffle is shown at full opacity when on and at half when off, the same rule
        // onPlayerControlClick applies after a tap.
        musicBtnShuffle.alpha = if (player.shuffleModeEnabled) 1f else 0.5f
        musicBtnShuffle.setOnClickListener(ClickRouter(player, 0))
        musicBtnRepeat.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Repeat")
                .setSingleChoiceItems(arrayOf("Off", "Repeat One", "Repeat All"), player.repeatMode, DialogClickRouter(player, 1))
                .show()
        }

        // Replays the current item and playing state to the listener, because the player fires no
        // events for state it already had before the listener was added.
        playerListener.onMediaItemTransition(player.currentMediaItem, Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED)
        playerListener.onIsPlayingChanged(player.isPlaying)
    }

    /**
     * Seeks to the position saved for the current video when the screen was last left.
     */
    fun checkResumePosition() {
        if (mediaType != "video") return
        val player = playerService?.player ?: return
        // The key is "pos_" plus the current item's URI, the same key onStop writes. A missing
        // item or URI means no resume.
        val url = player.currentMediaItem?.localConfiguration?.uri?.toString() ?: return
        val saved = playbackPrefs.getLong("pos_$url", 0L)
        // Zero means no saved position, and onStop removes the key for finished videos.
        if (saved > 0) {
            player.seekTo(saved)
            showSnackbar("Resumed from ${formatTime(saved)}")
        }
    }

    fun addToHistory() {
        val task = SaveMediaHistoryTask(this)
        // The task is built on the calling thread and only run on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) { task() }
    }

    fun checkFavoriteStatus() {
        // Checks only the current videoUrl, so it must be called again after the item changes, as
        // the favourite button does.
        val isFavorite = playbackPrefs.getStringSet("favorites", emptySet())?.contains(videoUrl) == true
        musicBtnFavorite.setColorFilter(if (isFavorite) Color.RED else Color.WHITE)
    }

    fun setupMusicUI() {
        musicPlayerUi.visibility = View.VISIBLE
        imageViewerUi.visibility = View.GONE
        // The gesture overlay is hidden so video gestures cannot act on the music screen.
        binding.gestureOverlay.visibility = View.GONE
        playerView.hideController()
        tvMusicTitle.text = videoTitle
    }

    fun setupVideoUI() {
        musicPlayerUi.visibility = View.GONE
        imageViewerUi.visibility = View.GONE
        binding.gestureOverlay.visibility = View.VISIBLE
        playerView.visibility = View.VISIBLE
        // Stops the music progress loop and the album-art pulse, which would otherwise keep
        // running under the video.
        handler.removeCallbacks(updateMusicProgressAction)
        stopPulseAnimation()
        customControls.titleOverlay.text = videoTitle
    }

    private fun setupImageUI() {
        imageViewerUi.visibility = View.VISIBLE
        musicPlayerUi.visibility = View.GONE
        playerView.visibility = View.GONE
        binding.gestureOverlay.visibility = View.GONE
        // The single image view stays hidden; photos are shown only through the pager below.
        findViewById<View>(R.id.iv_image_main).visibility = View.GONE
        // Without a playlist the pager still gets a one-item list, which deleteShownPhoto also
        // relies on.
        if (playlistUrls.isNullOrEmpty()) {
            playlistUrls = arrayListOf(videoUrl)
            playlistTitles = arrayListOf(videoTitle)
            startIndex = 0
        }
        tvImageTitle.text = videoTitle
        val pager = findViewById<ViewPager2>(R.id.iv_view_pager)
        // The adapter holds playlistUrls itself rather than a copy, so removals from the list must
        // be followed by notify calls.
        pager.adapter = PhotoPagerAdapter(playlistUrls!!, PlayerActionLambda(this, 14))
        pager.registerOnPageChangeCallback(PageChangeDispatcher(this, 1))
        // Jumps to the start photo without a scroll animation, clamped into the list.
        pager.setCurrentItem(startIndex.coerceIn(0, playlistUrls!!.size - 1), false)
        Glide.with(this).load(videoUrl).centerCrop().into(ivImageBlurBg)
    }

    /**
     * The zoomable image of the photo shown in the pager; null before its page is laid out.
     */
    private fun shownPhoto(): ZoomableImageView? {
        val pager = findViewById<ViewPager2>(R.id.iv_view_pager)
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child. The page's
        // view holder is looked up by adapter position and is null when it is not attached.
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView as? ZoomableImageView
    }

    /**
     * Deletes the photo shown (a content URI through the ContentResolver, else the file), drops it
     * from the pager and shows the one now at its place; the screen closes after the last photo.
     */
    private fun deleteShownPhoto() {
        val pager = findViewById<ViewPager2>(R.id.iv_view_pager)
        // Read before the delete, since the removals below use this position.
        val position = pager.currentItem
        val uri = Uri.parse(videoUrl)
        val deleted = try {
            // A content URI counts as deleted when at least one row was removed. A file counts as
            // deleted when File.delete returns true. Any exception counts as a failure.
            if (uri.scheme == "content") contentResolver.delete(uri, null, null) > 0 else File(uri.path!!).delete()
        } catch (e: Exception) {
            false
        }
        if (!deleted) {
            showSnackbar("Delete failed")
            return
        }
        // The pager's adapter shows playlistUrls itself
        val urls = playlistUrls!!
        urls.removeAt(position)
        // Titles may be shorter than URLs, so a title is removed only when one exists at that
        // position.
        playlistTitles?.apply { if (position < size) removeAt(position) }
        if (urls.isEmpty()) {
            finish()
            return
        }
        pager.adapter!!.notifyItemRemoved(position)
        // The pager selects no page when the next photo slides into the same position
        PageChangeDispatcher(this, 1).onPageSelected(position.coerceAtMost(urls.size - 1))
        showSnackbar("Photo deleted")
    }

    /**
     * Embedded artwork of the music item, read by the service; the music note when there is none.
     */
    fun loadAlbumArt(item: MediaItem?) {
        // Items without a local URI keep whatever art is already shown.
        val uri = item?.localConfiguration?.uri ?: return
        lifecycleScope.launch {
            val art = playerService?.loadArtwork(uri)
            // Glide refuses loads for a destroyed activity, and the artwork may arrive after the
            // screen is gone.
            if (isDestroyed) return@launch
            // With no artwork the album view falls back to the music note, while the blurred
            // background gets a null load.
            Glide.with(this@AdvancedVideoPlayerActivity).load(art ?: R.drawable.ic_music_note).into(ivAlbumArt)
            Glide.with(this@AdvancedVideoPlayerActivity).load(art).centerCrop().into(ivBlurBg)
        }
    }

    fun startPulseAnimation() {
        // Built once on first use and then reused, so repeated calls do not stack animators.
        if (pulseAnimator == null) {
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                cvAlbumArt,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.04f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.04f)
            ).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }
        }
        // Starts only when not already running, so calls from each playing-state change do not
        // restart the pulse mid-cycle.
        if (pulseAnimator?.isStarted != true) pulseAnimator?.start()
    }

    fun stopPulseAnimation() {
        // Cancel leaves the view at its current scale, so both scales are reset to 1 by hand.
        pulseAnimator?.cancel()
        cvAlbumArt.scaleX = 1f
        cvAlbumArt.scaleY = 1f
    }

    /**
     * The music screen's menu: audio track, subtitles, rotation and the 8D switch.
     */
    private fun showVideoMenu() {
        val sheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_video_menu_bottom_sheet, null)
        // The binding is created only for its checks on the layout; the views are looked up
        // through findViewById.
        LayoutVideoMenuBottomSheetBinding.bind(view)
        view.findViewById<View>(R.id.menu_item_audio_track).setOnClickListener { sheet.dismiss(); PlayerActionLambda(this, 0)() }
        view.findViewById<View>(R.id.menu_item_subtitles).setOnClickListener { sheet.dismiss(); PlayerActionLambda(this, 9)() }
        view.findViewById<View>(R.id.menu_item_rotation).setOnClickListener { sheet.dismiss(); PlayerActionLambda(this, 10)() }
        view.findViewById<SwitchCompat>(R.id.switch_8d_audio_menu).apply {
            isChecked = playerService?.isEightDEnabled() == true
            // Flipping the switch calls the same 8D toggle action that the video controls use.
            setOnCheckedChangeListener { _, isChecked -> PlayerToggleHandler(this@AdvancedVideoPlayerActivity, 0)(isChecked) }
        }
        sheet.setContentView(view)
        sheet.show()
    }

    fun invokePlayer(action: (Player) -> Unit) {
        // Does nothing while the service or its player is missing, so callers need no null checks.
        playerService?.player?.let(action)
    }

    fun seekForward() = invokePlayer(SeekPlayerLambda.seekForward)

    fun seekBackward() = invokePlayer(SeekPlayerLambda.seekBackward)

    /**
     * Hours are shown only when non-zero. For example, 3 725 000 ms is 3725 s, giving "1:02:05",
     * and 65 000 ms gives "01:05". Locale.US keeps the digits ASCII.
     */
    fun formatTime(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    fun showSnackbar(message: String) {
        // Anchored to the content root so it works on all three screens.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Copies the current video frame from the player's surface and saves it as a JPEG in
     * Pictures/Chromux.
     */
    fun takeScreenshot() {
        val surface = playerView.videoSurfaceView as? SurfaceView
        // PixelCopy needs API 24 and a sized SurfaceView; other surface types and zero sizes are
        // rejected up front.
        if (surface == null || surface.width == 0 || surface.height == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showSnackbar("Screenshot not available")
            return
        }
        val bitmap = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(surface, bitmap, { result ->
            val saved = result == PixelCopy.SUCCESS && try {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "Chromux_${System.currentTimeMillis()}.jpg")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    // RELATIVE_PATH exists only from API 29. Below that the image goes to the
                    // default pictures location.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Chromux")
                }
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                // Counts as saved only when an entry was created, a stream opened and compress
                // reported success. Quality is 95.
                uri != null && contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } == true
            } catch (e: Exception) {
                false
            }
            showSnackbar(if (saved) "Screenshot saved to Pictures/Chromux" else "Screenshot failed")
        }, handler)
    }

    fun enterPipMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showSnackbar("Picture-in-picture needs Android 8.0")
            return
        }
        val size = playerService?.player?.videoSize
        // Uses the video's own size when known; for example, 1920×1080 gives Rational(1920, 1080).
        // Audio or an unknown size falls back to 16:9.
        val ratio = if (size != null && size.width > 0 && size.height > 0) Rational(size.width, size.height) else Rational(16, 9)
        try {
            enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(ratio).build())
        } catch (e: Exception) {
            // Ratios outside the allowed range (wider than 2.39:1) are refused
            enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // The controller is hidden in the small window and comes back when picture-in-picture
        // ends.
        playerView.useController = !isInPictureInPictureMode
    }

    fun toggleFullScreen() {
        if (isFullScreen) {
            exitFullScreen()
            return
        }
        isFullScreen = true
        // Bars hidden this way reappear briefly on a swipe from the edge, and then hide again.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
        customControls.updateFullScreenIcon(true)
    }

    fun exitFullScreen() {
        isFullScreen = false
        WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        customControls.updateFullScreenIcon(false)
    }

    fun toggleOrientationMode() {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Decided from the current configuration, not from the requested orientation. The sensor
        // variants still allow flipping within the chosen orientation.
        requestedOrientation = if (landscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        showSnackbar(if (landscape) "Portrait" else "Landscape")
    }

    fun toggleResizeMode() {
        // Cycles Fit → Fill → Zoom → Fit. Any other mode, such as fixed width or height, goes back
        // to Fit.
        val (mode, label) = when (playerView.resizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_FILL to "Fill"
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "Zoom"
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT to "Fit"
        }
        playerView.resizeMode = mode
        showSnackbar("Resize: $label")
    }

    fun toggleImageToolbar() {
        imageToolbar.visibility = if (imageToolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * Saves the video position for checkResumePosition (cleared near the end), and pauses video
     * unless background play is on or the player is in picture-in-picture. Music keeps playing.
     */
    override fun onStop() {
        super.onStop()
        // Nothing is saved or paused when no player is attached.
        val player = playerService?.player ?: return
        if (mediaType == "video") {
            val url = player.currentMediaItem?.localConfiguration?.uri?.toString()
            if (url != null) {
                // Positions within the last 5 s clear the saved entry. For example, for a 600 000
                // ms video, 300 000 is stored but 597 000 is not, since 597 000 ≥ 595 000. An
                // unknown or zero duration also clears it.
                if (player.duration > 0 && player.currentPosition < player.duration - 5000) {
                    playbackPrefs.edit().putLong("pos_$url", player.currentPosition).apply()
                } else {
                    playbackPrefs.edit().remove("pos_$url").apply()
                }
            }
            // Music never reaches this pause, so it keeps playing in the service after the screen
            // stops.
            if (!allowBackgroundPlay && !isInPictureInPictureMode) player.pause()
        }
    }

    override fun onDestroy() {
        // Clears every pending callback, including the music progress loop, before the views go
        // away.
        handler.removeCallbacksAndMessages(null)
        sleepTimer?.cancel()
        playerService?.player?.removeListener(playerListener)
        // Detaching the view lets the service's player outlive the screen without holding on to
        // it.
        playerView.player = null
        if (isBound) {
            unbindService(serviceConnection)
            isBound = false
        }
        super.onDestroy()
    }

    /**
     * Pages of the image viewer: one zoomable image per URL. A tap on an image (ClickRouter kind 1)
     * runs onPhotoTap.
     */
    class PhotoPagerAdapter(
        private val urls: List<String>,
        val onPhotoTap: () -> Any?
    ) : RecyclerView.Adapter<PhotoPagerAdapter.PhotoHolder>() {

        /**
         * The holder's item view is the zoomable image itself, which shownPhoto relies on when it
         * casts itemView.
         */
        class PhotoHolder(val image: ZoomableImageView) : RecyclerView.ViewHolder(image)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
            val image = ZoomableImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setOnClickListener(ClickRouter(this@PhotoPagerAdapter, 1))
            }
            return PhotoHolder(image)
        }

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            // Glide is bound to the view, so the load is cleared when the view is recycled.
            Glide.with(holder.image).load(urls[position]).into(holder.image)
        }

        override fun getItemCount(): Int = urls.size

        companion object {
            /**
             * Called through ClickRouter with the tapped view, which is not used; every photo tap
             * runs the same callback.
             */
            fun onPhotoClick(adapter: PhotoPagerAdapter, view: View) {
                adapter.onPhotoTap()
            }
        }
    }

    companion object {
        /**
         * Music shuffle button (ClickRouter kind 0): toggles shuffle and dims the button when off.
         */
        fun onPlayerControlClick(player: ExoPlayer, view: View) {
            player.shuffleModeEnabled = !player.shuffleModeEnabled
            // For example, turning shuffle off sets the alpha to 0.5.
            view.alpha = if (player.shuffleModeEnabled) 1f else 0.5f
        }

        /**
         * Sleep-timer dialog (DialogClickRouter kind 0): Off, 15, 30, 45 or 60 minutes.
         */
        fun onDialogItemClick(activity: AdvancedVideoPlayerActivity, dialog: DialogInterface, which: Int) {
            // Any running timer is cancelled first, so at most one is active, and picking Off just
            // leaves none.
            activity.sleepTimer?.cancel()
            activity.sleepTimer = null
            // The table follows the dialog's item order. For example, which = 2 gives 30 minutes,
            // which is 1 800 000 ms.
            val minutes = intArrayOf(0, 15, 30, 45, 60)[which]
            if (minutes == 0) {
                activity.tvSleepTimer?.visibility = View.GONE
                activity.showSnackbar("Sleep Timer off")
            } else {
                activity.tvSleepTimer?.visibility = View.VISIBLE
                activity.sleepTimer = SleepTimer(activity, minutes * 60_000L).also { it.start() }
                activity.showSnackbar("Sleep Timer: $minutes min")
            }
            dialog.dismiss()
        }

        /**
         * Repeat dialog (DialogClickRouter kind 1): the items are in the order of
         * Player.REPEAT_MODE_OFF, REPEAT_MODE_ONE and REPEAT_MODE_ALL (0, 1, 2).
         */
        fun onPlayerDialogItemClick(player: ExoPlayer, dialog: DialogInterface, which: Int) {
            // The index maps straight to the mode: 0 is off, 1 repeats one and 2 repeats all.
            player.repeatMode = which
            dialog.dismiss()
        }
    }
}
