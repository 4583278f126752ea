/*
 * Runs media playback as a bound and started Android service in two modes: in web mode it relays
 * play, pause, next, previous and close to components of this app through broadcasts and keeps the
 * playing state itself; otherwise it drives an ExoPlayer that is built on first use.
 * onStartCommand is the entry point for intents from the app and from the notification buttons. It
 * promotes the service to foreground, takes or drops the wake and Wi-Fi locks, then dispatches on
 * the intent action. State changes pass through updateNotification, which refreshes the media
 * session, the widget and a notification built in a coroutine. The queue is stored as three
 * parallel JSON arrays in SharedPreferences, so a later play intent with no URL can rebuild it.
 */
package com.app.chromux

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONArray

import unnamed.ArtworkNotificationUpdater
import unnamed.CustomRenderersFactory
import unnamed.EqualizerHelper
import unnamed.FetchBitmapCoroutine
import unnamed.LocalBinder
import unnamed.PermissionsHelper
import unnamed.SinePanAudioProcessor
import unnamed.VideoPlayerListener

class VideoPlayerService : Service() {

    /**
     * Created once with this service and handed to every caller of onBind.
     */
    private val binder = LocalBinder(this)

    /**
     * Null until initializePlayer runs, which happens only outside web mode, and null again after
     * onDestroy. Every use goes through ?. so that web mode works with no player.
     */
    var player: ExoPlayer? = null
        private set


    private var wifiLock: WifiManager.WifiLock? = null

    private var mediaSession: MediaSessionCompat? = null
    /**
     * Used as the title of the notification and the media session and sent to the widget. It is
     * set from EXTRA_VIDEO_TITLE in web mode, when a new URL is loaded, or by
     * ACTION_PREPARE_PLAYLIST.
     */
    var currentTitle = "Playing Media" // Track the current title for widget updates
    /**
     * Passed to playNewMedia as the item's media_type extra and put back into the notification's
     * play intent, so a resent intent carries it.
     */
    var currentMediaType = "video"
    /**
     * Held while playback should go on with the screen off. It is taken on play, on
     * ACTION_PREPARE_PLAYLIST and on task removal while playing, and released on pause, close and
     * destroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    var audioManager: AudioManager? = null
    /**
     * Only the web-mode play path registers this listener; ExoPlayer handles its own focus through
     * setAudioAttributes with true. Gains and ducking are ignored, and both kinds of loss pause.
     */
    val audioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // After close the flag is false, so a late focus loss neither broadcasts nor
                    // redraws the notification.
                    if (IS_SERVICE_RUNNING) {
                        if (isWebMode) {
                            isWebPlaying = false
                            sendWebBroadcast(ACTION_PAUSE)
                            updateNotification(false) // Update UI immediately
                        } else {
                            // Reached when web mode was switched off after focus had been
                            // requested through this listener.
                            player?.pause()
                        }
                    }
                }
            }
        }

    companion object {
        /**
         * Action of the web-control broadcast. The command itself travels in the "action" extra as
         * one of the short strings below.
         */
        const val ACTION_WEB_CONTROL = "com.app.chromux.WEB_MEDIA_CONTROL"
        /**
         * These five strings have two uses: as intent actions sent to this service and as the
         * "action" extra of web-control broadcasts.
         */
        const val ACTION_PLAY = "play"
        const val ACTION_PAUSE = "pause"
        const val ACTION_NEXT = "next"
        const val ACTION_PREV = "prev"
        const val ACTION_CLOSE = "close"
        const val EXTRA_VIDEO_URL = "video_url"
        const val EXTRA_VIDEO_TITLE = "video_title"
        const val EXTRA_WEB_MODE = "web_mode"

        const val EXTRA_MEDIA_TYPE = "media_type"

        private const val CHANNEL_ID = "chromux_media_channel"
        private const val CHANNEL_NAME = "Media Playback"
        /**
         * Passed to startForeground. A notification posted again with the same ID replaces the
         * entry instead of adding a new one.
         */
        private const val NOTIFICATION_ID = 2001
        private const val TAG = "VideoPlayerService"

        /**
         * Written from service callbacks and read from other classes; Volatile makes each write
         * visible to other threads at once. updateNotification uses it as a gate and does nothing
         * while it is false, unless the update is for playing.
         */
        @Volatile
        var IS_SERVICE_RUNNING = false
    }

    /**
     * Changes only when an intent carries EXTRA_WEB_MODE. Every notification button except Stop
     * carries it, so those buttons keep the current mode.
     */
    var isWebMode = false
    /**
     * Web-mode playing flag, kept here because there is no player to ask. onTaskRemoved reads it
     * to decide whether to keep running.
     */
    var isWebPlaying = false
    /**
     * The latest notification refresh. It is cancelled before each new launch, so an older, slower
     * artwork load cannot overwrite a newer state.
     */
    private var notificationJob: Job? = null
    
    /**
     * Main-thread scope owned by the service. onDestroy cancels it, so pending notification jobs
     * end with the service.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main)

    // Artwork Cache
    var cachedArtworkBitmap: android.graphics.Bitmap? = null
    /**
     * Public fields. The only write in this class is onDestroy setting them back to null.
     */
    var cachedArtworkUri: String? = null

    // 8D Audio
    var eightDAudioProcessor: SinePanAudioProcessor? = null
    /**
     * Built lazily by getOrCreateEqualizerHelper and released in onDestroy.
     */
    var equalizerHelper: EqualizerHelper? = null



    /**
     * Binding succeeds with the same binder whatever the intent holds.
     */
    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Sets up only what both modes need: the audio manager, the wake lock, the media session and
     * the notification channel. The player waits for the first intent that is not in web mode.
     */
    override fun onCreate() {
        super.onCreate()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock =
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Chromux:VideoPlayerService").apply {
                // Because the lock is not reference counted, repeated acquireWakeLock calls need
                // only one release.
                setReferenceCounted(false)
            }

        mediaSession =
            MediaSessionCompat(this, TAG).apply {
                // Lets headset buttons and transport controls reach the callback below.
                setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                )
                // Each transport control goes to the web page as a broadcast in web mode and to
                // the player otherwise. Seeking has no web counterpart, so it is dropped in web
                // mode. None of these callbacks refreshes the notification.
                val mediaSessionCallback =
                    object : MediaSessionCompat.Callback() {
                        override fun onPlay() {
                            acquireWakeLock()
                            if (isWebMode) {
                                sendWebBroadcast(ACTION_PLAY)
                            } else {
                                player?.play()
                            }
                        }

                        override fun onPause() {
                            releaseWakeLock()
                            if (isWebMode) {
                                sendWebBroadcast(ACTION_PAUSE)
                            } else {
                                player?.pause()
                            }
                        }

                        override fun onSkipToNext() {
                            if (isWebMode) {
                                sendWebBroadcast(ACTION_NEXT)
                            } else {
                                player?.seekToNext()
                            }
                        }

                        override fun onSkipToPrevious() {
                            if (isWebMode) {
                                sendWebBroadcast(ACTION_PREV)
                            } else {
                                player?.seekToPrevious()
                            }
                        }

                        override fun onSeekTo(pos: Long) {
                            if (!isWebMode) {
                                player?.seekTo(pos)
                            }
                        }

                        override fun onStop() {
                            if (isWebMode) {
                                sendWebBroadcast(ACTION_CLOSE)
                            } else {
                                player?.stop()
                            }
                        }
                    }
                // Handler() binds to the looper of the calling thread. onCreate runs on the main
                // thread, so callbacks arrive on the thread where the player is used.
                setCallback(mediaSessionCallback, Handler())
                // The session must be active to receive media buttons.
                isActive = true
            }
        createNotificationChannel()
    }

    /**
     * setPackage limits delivery to receivers in this app's own package. The receiver reads the
     * command from the "action" extra.
     */
    fun sendWebBroadcast(action: String) {
        val intent = Intent(ACTION_WEB_CONTROL).apply { putExtra("action", action) }
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    /**
     * Channels exist only on Android 8.0 and later; older versions use the builder's priority
     * instead. Creating a channel that already exists does not duplicate it, so this can run on
     * every onCreate.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW).apply {
                    enableLights(true)
                    enableVibration(true)
                    setShowBadge(true)
                }
            val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mgr.createNotificationChannel(channel)
        }
    }

    /**
     * Takes the CPU wake lock with a 2-hour timeout, after which the system drops it, and also
     * takes the Wi-Fi lock. Because of the isHeld check, a second call while the lock is held does
     * not restart that timeout.
     */
    fun acquireWakeLock() {
        if (wakeLock?.isHeld == false) {
            wakeLock?.acquire(2 * 60 * 60 * 1000L /* 2h */)
        }
        acquireWifiLock()
    }

    /**
     * Releases both locks. The isHeld guards make a second call do nothing, and this happens:
     * close calls this, then handleCloseAction does, then onDestroy does.
     */
    private fun releaseWakeLock() {
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
        releaseWifiLock()
    }

    /**
     * Creates the Wi-Fi lock once; the field is never set back to null, so later calls reuse it.
     * Android 10 and later use the low-latency mode.
     */
    private fun ensureWifiLock() {
        if (wifiLock == null) {
            val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val mode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                else @Suppress("DEPRECATION") WifiManager.WIFI_MODE_FULL_HIGH_PERF

            wifiLock = wm.createWifiLock(mode, "Chromux:WifiLock")
            wifiLock?.setReferenceCounted(false)
        }
    }

    /**
     * Builds the lock if needed before taking it. Like the wake lock, it is not reference counted.
     */
    private fun acquireWifiLock() {
        ensureWifiLock()
        if (wifiLock?.isHeld == false) {
            wifiLock?.acquire()
        }
    }

    /**
     * Release is guarded by isHeld, so this can run before the lock was ever created or taken.
     */
    private fun releaseWifiLock() {
        if (wifiLock?.isHeld == true) {
            wifiLock?.release()
        }
    }

    /**
     * Builds the ExoPlayer once; while a player exists, later calls do nothing. The 8D processor
     * is created first, and its enabled state comes from the same preference that setEightDEnabled
     * writes.
     */
    @OptIn(UnstableApi::class)
    private fun initializePlayer() {
        if (player == null) {
            // Audio attributes for media playback
            val audioAttributes =
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build()

            // 8D Audio Init
            eightDAudioProcessor = SinePanAudioProcessor()
            // "audio_fx_settings" and "eight_d_enabled" must match the keys used in
            // isEightDEnabled and setEightDEnabled.
            val prefs = getSharedPreferences("audio_fx_settings", MODE_PRIVATE)
            eightDAudioProcessor?.enabled = prefs.getBoolean("eight_d_enabled", false)

            val renderersFactory = CustomRenderersFactory(this)

            // Values are in milliseconds. Keep at least 50 s and at most 120 s buffered, start
            // playback after 1 s, and resume after a rebuffer once 2 s are buffered. Prioritising
            // time lets the duration targets win over the byte-size limit.
            val loadControl =
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        50000,
                        120000,
                        1000,
                        2000
                    )
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build()

            // Because playWhenReady is true from the start, any item that is prepared starts on
            // its own. The listener is given this service.
            player =
                ExoPlayer.Builder(this, renderersFactory)
                    .setAudioAttributes(
                        audioAttributes,
                        true
                    ) // True - handle audio focus automatically
                    .setHandleAudioBecomingNoisy(true) // Pause on headphone disconnect
                    .setWakeMode(C.WAKE_MODE_LOCAL)
                    .setLoadControl(loadControl)
                    .build()
                    .apply {
                        playWhenReady = true
                        addListener(VideoPlayerListener(this@VideoPlayerService))
                    }
        }
    }

    /**
     * Suspends while the bitmap is fetched on the IO dispatcher, so callers on the main-thread
     * serviceScope are not blocked. The result comes back in the caller's context.
     */
    suspend fun loadArtwork(uri: android.net.Uri): android.graphics.Bitmap? {
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
             FetchBitmapCoroutine(this@VideoPlayerService, uri)()
        }
    }




    /**
     * Rebuilds the queue written by savePlaylistToPrefs. It returns false and leaves the player
     * untouched when any array is missing, the URI array is empty, every URI is empty, or parsing
     * throws. Titles and types are matched by index, with "Media" and "video" when an array is
     * shorter. Example: URIs [a, "", c] with titles [A, B] give item a titled A and item c titled
     * "Media".
     */
    private fun restorePlaylistFromPrefs(): Boolean {
        val prefs = getSharedPreferences("media_session", Context.MODE_PRIVATE)
        val uriSetJson = prefs.getString("playlist_uris", null) ?: return false
        val titlesJson = prefs.getString("playlist_titles", null) ?: return false
        val typesJson = prefs.getString("playlist_types", null) ?: return false

        return try {
            val uriArray = JSONArray(uriSetJson)
            val titleArray = JSONArray(titlesJson)
            val typeArray = JSONArray(typesJson)

            if (uriArray.length() == 0) return false

            val mediaItems = mutableListOf<MediaItem>()
            for (i in 0 until uriArray.length()) {
                val uri = uriArray.getString(i)
                // An empty string is what savePlaylistToPrefs writes for an item with no URI, so
                // such entries are skipped.
                if (uri.isEmpty()) continue
                val title =
                    if (i < titleArray.length()) titleArray.getString(i) else "Media"
                val type = if (i < typeArray.length()) typeArray.getString(i) else "video"

                val metadata =
                    MediaMetadata.Builder()
                        .setTitle(title)
                        .setExtras(Bundle().apply { putString("media_type", type) })
                        .build()

                val item =
                    MediaItem.Builder().setUri(uri).setMediaMetadata(metadata).build()

                mediaItems.add(item)
            }

            if (mediaItems.isEmpty()) return false

            // Restore last played index, fallback to 0
            val lastIndex = prefs.getInt("last_index", 0)
            // Any index that is not below the item count falls back to the first item. Example:
            // last_index 7 with 5 items starts at index 0.
            val validIndex = if (lastIndex < mediaItems.size) lastIndex else 0

            // The queue is only prepared here. playWhenReady set at build time, and the caller's
            // play(), start it.
            player?.setMediaItems(mediaItems, validIndex, 0L)
            player?.prepare()

            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to restore playlist", e)
            false
        }
    }

    /**
     * Replaces the whole queue with one item and starts it. It also overwrites the saved playlist
     * with that single item, so a later restore brings back only this track. Without a player,
     * nothing happens and nothing is saved.
     */
    private fun playNewMedia(url: String, title: String? = null, type: String? = null) {
        player?.apply {
            val metadata =
                MediaMetadata.Builder()
                    .setTitle(title ?: "Media")
                    .setExtras(Bundle().apply { putString("media_type", type ?: "video") })
                    .build()

            val mediaItem =
                MediaItem.Builder().setUri(url).setMediaMetadata(metadata).build()

            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
            // Explicitly call play()
            play()

            // Save the single item as the current queue
            savePlaylistToPrefs(listOf(mediaItem))
        }
    }

    /**
     * Starts the given items at startIndex from position 0, promotes the service to foreground and
     * saves the queue. Unlike playNewMedia, the save also happens when there is no player.
     */
    fun setPlaylist(items: List<MediaItem>, startIndex: Int) {
        player?.apply {
            setMediaItems(items, startIndex, 0L)
            prepare()
            playWhenReady = true
            play()
        }
        startForegroundServiceCompat()
        
        // Save this playlist
        savePlaylistToPrefs(items)
    }

    /**
     * Writes three parallel JSON arrays with one entry per item at the same index, so
     * restorePlaylistFromPrefs can join them again. Only the first 500 items are kept: a 600-item
     * queue saves items 0 to 499. A missing URI becomes "", and missing titles and types get the
     * defaults that restore also uses. last_index is not written here.
     */
    private fun savePlaylistToPrefs(items: List<MediaItem>) {
        val prefs = getSharedPreferences("media_session", Context.MODE_PRIVATE)
        val maxItems = 500
        val itemsToSave = items.take(maxItems)
        
        val uriArray = JSONArray()
        val titleArray = JSONArray()
        val typeArray = JSONArray()

        itemsToSave.forEach { item ->
            uriArray.put(item.localConfiguration?.uri?.toString() ?: "")
            titleArray.put(item.mediaMetadata.title?.toString() ?: "Media")
            typeArray.put(item.mediaMetadata.extras?.getString("media_type") ?: "video")
        }
        
        prefs.edit().apply {
            putString("playlist_uris", uriArray.toString())
            putString("playlist_titles", titleArray.toString())
            putString("playlist_types", typeArray.toString())
            // apply() commits to memory at once and writes to disk in the background.
            apply()
        }
    }

    /**
     * Handles each start intent in a fixed order: foreground promotion, running flag and locks,
     * mode, loading a new URL, then the action switch. A null intent, which the system sends when
     * it restarts a service, is ignored. Every path returns START_NOT_STICKY, so the system does
     * not restart the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            return START_NOT_STICKY
        }

        val action = intent.action
        
        // On Android 8.0+, startForeground() must be called soon
        // after the service is started via startForegroundService().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && action != ACTION_CLOSE) {
            // Every start except close is promoted first, so the foreground deadline is met even
            // when later steps return early. A failure is logged and not rethrown, so the action
            // is still handled.
            try {
                startForegroundServiceCompat()
            } catch (e: Exception) {
                Log.e(TAG, "CRITICAL: Failed to promote to foreground", e)
            }
        }

        // Locks are taken for play and released for close before any work that depends on the
        // mode.
        if (action == ACTION_PLAY) {
            IS_SERVICE_RUNNING = true
            acquireWakeLock()
        } else if (action == ACTION_CLOSE) {
            IS_SERVICE_RUNNING = false
            releaseWakeLock()
        }

        // Only intents that carry the extra change the mode; all others keep the current one.
        if (intent.hasExtra(EXTRA_WEB_MODE)) {
            isWebMode = intent.getBooleanExtra(EXTRA_WEB_MODE, false)
        }

        if (isWebMode) {
            // In web mode the title comes straight from the intent. A play intent marks web
            // playback as on and promotes the service again, which posts the playing notification.
            intent.getStringExtra(EXTRA_VIDEO_TITLE)?.let { currentTitle = it }
            if (action == ACTION_PLAY) {
                isWebPlaying = true
                startForegroundServiceCompat()
            }
        } else {
            // Outside web mode the player is built on the first intent of any action, including
            // pause or next.
            if (player == null) {
                initializePlayer()
            }
        }

        val url = intent.getStringExtra(EXTRA_VIDEO_URL)
        // URI of the item now loaded, or null with no player or no item. It is compared with the
        // intent URL below.
        val currentPlayerUrl = player?.currentMediaItem?.localConfiguration?.uri?.toString()

        // A play intent with a URL loads it only when nothing is loaded or the URL differs from
        // the current item. The notification's Play button resends the current URL, so it resumes
        // instead of restarting. Example: current item x.mp3 and intent URL x.mp3 leave the queue
        // as it is. Title and type are taken from the intent only on a real load.
        if (!isWebMode && !url.isNullOrEmpty() && action == ACTION_PLAY) {
            // Load only if the player is empty or the URL differs
            if (player?.currentMediaItem == null || currentPlayerUrl != url) {
                intent.getStringExtra(EXTRA_VIDEO_TITLE)?.let { currentTitle = it }
                intent.getStringExtra(EXTRA_MEDIA_TYPE)?.let { currentMediaType = it }

                playNewMedia(url, currentTitle, currentMediaType)
            }
        }

        when (action) {
            ACTION_PLAY -> {
                IS_SERVICE_RUNNING = true
                if (isWebMode) {
                    // Focus is requested through the older call based on stream type. The page is
                    // told to play only when the request is granted; otherwise paused is shown.
                    val result =
                        audioManager?.requestAudioFocus(
                            audioFocusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN
                        )
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        isWebPlaying = true
                        
                        // If app is backgrounded, bring it back in the background
                        if (!MainActivity.isAppVisible) {
                            // When MainActivity is not visible, it is started again with extras
                            // asking it to resume in the background and play at once. A failure is
                            // logged and the broadcast below is still sent.
                            try {
                                val resumeIntent = Intent(this, MainActivity::class.java).apply {
                                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                    putExtra("from_media_notification", true)
                                    putExtra("resurrect_in_background", true)
                                    putExtra("immediate_media_action", "play")
                                }
                                startActivity(resumeIntent)
                            } catch (e: Exception) {
                                Log.e(TAG, "Failed to resurrect activity", e)
                            }
                        }
                        
                        // updateNotification already updates the session state, so the call after
                        // it sets the same state again.
                        sendWebBroadcast(ACTION_PLAY)
                        updateNotification(true)
                        updateMediaSessionState(true)
                    } else {
                        isWebPlaying = false
                        updateNotification(false)
                    }
                } else {
                    // The player is idle after a stop or an error, so it is prepared again. An
                    // ended player is sent back to position 0 of the current item.
                    if (player?.playbackState == Player.STATE_IDLE) {
                        player?.prepare()
                    }
                    if (player?.playbackState == Player.STATE_ENDED) {
                        player?.seekTo(0)
                    }
                    // If still no media, play the given URL or restore the playlist from SharedPreferences
                    if (player?.currentMediaItem == null) {
                        val url = intent.getStringExtra(EXTRA_VIDEO_URL)
                        if (!url.isNullOrEmpty()) {
                            val title = intent.getStringExtra(EXTRA_VIDEO_TITLE) ?: "Media"
                            val type = intent.getStringExtra(EXTRA_MEDIA_TYPE) ?: "video"
                            playNewMedia(url, title, type)
                        } else {
                            // Try to restore playlist from persistence
                            val restored = restorePlaylistFromPrefs()
                            if (!restored) {
                                android.widget.Toast.makeText(applicationContext, "Please play a song from the app first", android.widget.Toast.LENGTH_LONG).show()
                                handleCloseAction()
                                return START_NOT_STICKY
                            }
                        }
                    }
                    // If there is still no item, there is nothing to play and the service shuts
                    // down. Otherwise playback starts and the foreground notification shows the
                    // playing state.
                    if (player?.currentMediaItem == null) {
                        handleCloseAction()
                    } else {
                        player?.play()
                        startForegroundServiceCompat()
                    }
                }
            }
            // Web pause also gives up the audio focus requested on play. Both paths show the
            // paused state without leaving foreground.
            ACTION_PAUSE -> {
                releaseWakeLock()
                if (isWebMode) {
                    audioManager?.abandonAudioFocus(audioFocusChangeListener)
                    isWebPlaying = false
                    sendWebBroadcast(ACTION_PAUSE)
                    updateNotification(false)
                } else {
                    player?.pause()
                    updateNotification(false)
                }
            }
            // Wraps around: at the last item it jumps to the default position of the first item.
            // Example: 3 items at index 2 move to index 0. In web mode next is forwarded to the
            // page.
            ACTION_NEXT -> {
                if (!isWebMode) {
                    player?.let {
                        if (it.hasNextMediaItem()) {
                            it.seekToNextMediaItem()
                        } else if (it.mediaItemCount > 0) {
                            it.seekToDefaultPosition(0)
                        } else if (it.currentMediaItem == null) {
                            handleCloseAction()
                        }

                        // Prepare is needed when the player was stopped or failed, because seeking
                        // alone does not load media.
                        if (it.playbackState == Player.STATE_IDLE) {
                            it.prepare()
                        }
                        it.play()
                    }
                } else {
                    sendWebBroadcast(ACTION_NEXT)
                }
            }
            // Mirrors next: at the first item it wraps to the last. Example: 3 items at index 0
            // move to index 2. Unlike Player.seekToPrevious in the session callback, this always
            // changes item and never just restarts the current one.
            ACTION_PREV -> {
                if (!isWebMode) {
                    player?.let {
                        if (it.hasPreviousMediaItem()) {
                            it.seekToPreviousMediaItem()
                        } else if (it.mediaItemCount > 0) {
                            it.seekToDefaultPosition(it.mediaItemCount - 1)
                        } else if (it.currentMediaItem == null) {
                            handleCloseAction()
                        }

                        if (it.playbackState == Player.STATE_IDLE) {
                            it.prepare()
                        }
                        it.play()
                    }
                } else {
                    sendWebBroadcast(ACTION_PREV)
                }
            }

            // Audio focus is abandoned in both modes before shutting down.
            ACTION_CLOSE -> {
                audioManager?.abandonAudioFocus(audioFocusChangeListener)
                handleCloseAction()
            }
            "ACTION_PREPARE_PLAYLIST" -> {
                // Sets the running flag, title, type and locks, and promotes to foreground, but
                // loads no media. On Android 8.0 and later the promotion at the top has already
                // run, so this repeats it.
                IS_SERVICE_RUNNING = true
                intent.getStringExtra(EXTRA_VIDEO_TITLE)?.let { currentTitle = it }
                intent.getStringExtra(EXTRA_MEDIA_TYPE)?.let { currentMediaType = it }
                acquireWakeLock()
                // Always promote to foreground immediately for this action
                startForegroundServiceCompat()
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Shuts down in this order: clear the flag so later paused updates are dropped, stop and empty
     * the player, leave foreground, stop the service, release locks, then reset the widget.
     * stopSelf only schedules destruction, so onDestroy later releases the player. The saved
     * playlist in preferences is kept, so a later play intent can restore it.
     */
    fun handleCloseAction() {
        IS_SERVICE_RUNNING = false
        player?.stop()
        // Clear media items
        player?.clearMediaItems()

        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        stopSelf()
        
        // Clean up wake locks
        releaseWakeLock()
        
        // Reset widget to default state
        PermissionsHelper.sendWidgetUpdate(this, "Chromux Music", false)
    }


    /**
     * Sets the running flag before posting, so the updateNotification call below is not skipped.
     * startForeground at once gets a plain notification for the current state with no artwork, and the artwork
     * version follows asynchronously. Errors, such as the system refusing a foreground start, are
     * logged and swallowed.
     */
    fun startForegroundServiceCompat() {
        IS_SERVICE_RUNNING = true
        try {
            val isPlaying = if (isWebMode) isWebPlaying else player?.playWhenReady == true
            startForeground(NOTIFICATION_ID, createNotification(isPlaying, null))
            updateNotification(isPlaying)
        } catch (e: Exception) {
            Log.e(TAG, "Error starting foreground service", e)
        }
    }

    fun updateNotification(isPlaying: Boolean) {
        // Playing marks the service as running again.
        if (!IS_SERVICE_RUNNING && isPlaying) {
            IS_SERVICE_RUNNING = true
        }
        
        // If we are NOT running, don't update.
        if (!IS_SERVICE_RUNNING) return

        // Session, widget and notification all get the same playing state in one pass.
        updateMediaSessionState(isPlaying)
        PermissionsHelper.sendWidgetUpdate(this, currentTitle, isPlaying)

        // Cancels the previous refresh before launching a new one on the main-thread scope. When
        // artwork loads overlap, only the latest state is drawn.
        notificationJob?.cancel()
        notificationJob = serviceScope.launch { ArtworkNotificationUpdater(this@VideoPlayerService, isPlaying).update() }
    }

    /**
     * Publishes a full snapshot each time: all five transport actions, the state with the player
     * position at normal speed stamped with elapsedRealtime so controllers can project the
     * position, and the metadata. In web mode there is no player, so the position is 0 and the
     * duration is -1.
     */
    fun updateMediaSessionState(isPlaying: Boolean) {
        val state = if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        mediaSession?.let {
            val playbackState = PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY
                            or PlaybackStateCompat.ACTION_PAUSE
                            or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            or PlaybackStateCompat.ACTION_STOP
                )
                .setState(
                    state,
                    player?.currentPosition ?: 0L,
                    1.0f,
                    SystemClock.elapsedRealtime()
                )
                .build()
            it.setPlaybackState(playbackState)
            val metadata = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Chromux Browser")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player?.duration ?: -1L)
                .build()
            it.setMetadata(metadata)
        }
    }

    /**
     * Builds the notification from the current fields. Each button is a PendingIntent back to
     * onStartCommand, and each has its own request code, so FLAG_UPDATE_CURRENT never merges two
     * buttons into one PendingIntent.
     */
    fun createNotification(isPlaying: Boolean, largeIcon: android.graphics.Bitmap?): Notification {
        // Open AdvancedVideoPlayerActivity (ExoPlayer) if not in web mode
        val activityClass = if (isWebMode) MainActivity::class.java else AdvancedVideoPlayerActivity::class.java
        
        val intent = Intent(this, activityClass).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity instead of
            // stacking a new one. The extra marks the launch as coming from the notification.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Set flag to indicate this came from media notification
            putExtra("from_media_notification", true)
        }
        val contentIntent =
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        // Action buttons
        val prevIntent =
            Intent(this, VideoPlayerService::class.java).setAction(ACTION_PREV).apply {
                putExtra(EXTRA_WEB_MODE, isWebMode)
            }
        val prevPending =
            PendingIntent.getService(
                this,
                10,
                prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        // The middle button sends the opposite of the current state: Pause while playing, Play
        // while paused. Request codes 11 and 12 keep the two forms apart.
        val playAction = if (isPlaying) ACTION_PAUSE else ACTION_PLAY
        val playRequestCode = if (isPlaying) 11 else 12
        // Carries the current title, URL and type, so a Play press can reload the media if the
        // player has none. onStartCommand skips the reload when the URL matches.
        val playIntent =
            Intent(this, VideoPlayerService::class.java).setAction(playAction).apply {
                putExtra(EXTRA_WEB_MODE, isWebMode)
                putExtra(EXTRA_VIDEO_TITLE, currentTitle)
                putExtra(EXTRA_VIDEO_URL, player?.currentMediaItem?.localConfiguration?.uri?.toString())
                putExtra(EXTRA_MEDIA_TYPE, currentMediaType)
            }
        val playPending =
            PendingIntent.getService(
                this,
                playRequestCode,
                playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        val nextIntent =
            Intent(this, VideoPlayerService::class.java).setAction(ACTION_NEXT).apply {
                putExtra(EXTRA_WEB_MODE, isWebMode)
            }
        val nextPending =
            PendingIntent.getService(
                this,
                13,
                nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        // Stop carries no web-mode extra, so the stored mode is kept while closing.
        val closeIntent = Intent(this, VideoPlayerService::class.java).setAction(ACTION_CLOSE)
        val closePending =
            PendingIntent.getService(
                this,
                14,
                closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .apply {
                setSmallIcon(R.drawable.ic_chromux)
                setContentTitle(currentTitle)
                setContentText(if (isPlaying) "Playing" else "Paused")
                setContentIntent(contentIntent)
                // Only a playing notification is ongoing; when paused, the user can swipe it away.
                setOngoing(isPlaying)
                // Priority matters only below Android 8.0; later versions use the channel
                // importance.
                priority = NotificationCompat.PRIORITY_HIGH
                setOnlyAlertOnce(true)
                addAction(android.R.drawable.ic_media_previous, "Previous", prevPending)
                addAction(
                    if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                    if (isPlaying) "Pause" else "Play",
                    playPending
                )
                addAction(android.R.drawable.ic_media_next, "Next", nextPending)
                addAction(
                    android.R.drawable.ic_menu_close_clear_cancel,
                    "Stop",
                    closePending
                )
                // The indices refer to the addAction order: previous, play/pause and next. Stop
                // shows only in the expanded view. The session token lets the system link the
                // notification to the media session.
                setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession?.sessionToken)
                        .setShowActionsInCompactView(0, 1, 2)
                )
            }
            
        // Without a bitmap, no large icon is set.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }

        return builder.build()
    }

    @OptIn(UnstableApi::class)
    fun getAudioSessionId(): Int {
        // Without a player this returns AUDIO_SESSION_ID_GENERATE.
        return player?.audioSessionId ?: AudioManager.AUDIO_SESSION_ID_GENERATE
    }

    /**
     * Returns null until the player has a real session ID. After that it creates the helper once
     * and keeps returning that same instance.
     */
    fun getOrCreateEqualizerHelper(): EqualizerHelper? {
        val sessionId = player?.audioSessionId ?: 0
        if (sessionId != 0 && sessionId != AudioManager.AUDIO_SESSION_ID_GENERATE) {
            if (equalizerHelper == null) {
                equalizerHelper = EqualizerHelper(this, sessionId)
            }
            return equalizerHelper
        }
        return null
    }
    /**
     * Reads the stored flag, not the processor, so it answers even before a player exists.
     */
    fun isEightDEnabled(): Boolean {
        return getSharedPreferences("audio_fx_settings", MODE_PRIVATE).getBoolean("eight_d_enabled", false)
    }

    /**
     * Applies the flag to the live processor if there is one and stores it. initializePlayer reads
     * the stored flag for the next processor it creates.
     */
    fun setEightDEnabled(enabled: Boolean) {
        eightDAudioProcessor?.enabled = enabled
        getSharedPreferences("audio_fx_settings", MODE_PRIVATE).edit().putBoolean("eight_d_enabled", enabled).apply()
    }

    /**
     * When the app's task is removed, playback goes on with the locks held if the player or the
     * web page is playing. Otherwise the service leaves foreground and stops.
     */
    override fun onTaskRemoved(rootIntent: android.content.Intent?) {
        super.onTaskRemoved(rootIntent)

        val isPlaying = player?.isPlaying == true || isWebPlaying

        if (isPlaying) {
            // Keep playing in background - ensure wake lock is held
            acquireWakeLock()
        } else {
            // Not playing - stop service gracefully
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * Releases each resource and sets its reference to null, so later calls through ?. do nothing.
     * Cancelling the scope after the job also stops any other coroutine launched on it. The lock
     * release and widget reset repeat what handleCloseAction did when the service was stopped that
     * way.
     */
    override fun onDestroy() {
        super.onDestroy()
        IS_SERVICE_RUNNING = false

        // Complete resource cleanup
        player?.release()
        player = null
        
        equalizerHelper?.release()
        equalizerHelper = null
        
        mediaSession?.isActive = false
        mediaSession?.release()
        mediaSession = null
        
        notificationJob?.cancel()
        try {
            serviceScope.cancel()
        } catch (e: Exception) {
        }
        
        releaseWakeLock()
        
        cachedArtworkBitmap = null
        cachedArtworkUri = null
        
        // Reset widget to default state
        PermissionsHelper.sendWidgetUpdate(this, "Chromux Music", false)
    }
}
