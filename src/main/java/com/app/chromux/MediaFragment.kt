/*
 * Lists the device's music, videos and photos from MediaStore in a two-column grid, with a
 * horizontal strip of recent items above it, and lets the user sort, open or hide an item into the
 * vault. onViewCreated restores the saved sort key, builds both adapters, wires the header buttons
 * and tabs, then checks permissions. loadMedia runs once any required permission is held.
 * It queries the current tab's MediaStore table on the IO dispatcher, swaps in generated sample
 * items when the query fails or finds nothing, and publishes the result through updateUI on the
 * main thread. mediaList and recentList also serve as playlist sources when an item is opened.
 */
package com.app.chromux

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.app.chromux.databinding.FragmentMediaBinding
import com.app.chromux.utils.SecureVaultManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.HistoryLoader
import unnamed.ItemDiffCallback
import unnamed.KeyDerivation
import unnamed.MediaItem
import unnamed.VaultMoveTask
import unnamed.PermissionsHelper
import unnamed.RemoveHistoryItemTask

/**
 * Both the grid and the history strip are driven from here. Long-pressing a grid item offers to
 * hide it in the vault. Long-pressing a history item offers removal or playback.
 */
class MediaFragment : Fragment() {
    
    /**
     * Non-null only between onCreateView and onDestroyView. Code that can outlive the view, such
     * as coroutines, dialogs and snackbars, tests _binding directly instead of going through
     * binding.
     */
    internal var _binding: FragmentMediaBinding? = null
    /**
     * Throws when read while no view exists, so it must only be used from code that runs with a
     * live view.
     */
    private val binding get() = _binding!!
    
    /**
     * Feeds the main grid. recentAdapter uses the same class with the item_media_recent layout and
     * a different long-press action.
     */
    private lateinit var mediaAdapter: MediaAdapter
    internal lateinit var recentAdapter: MediaAdapter
    
    // Current active tab
    var currentTab = "music"
    /**
     * Holds the last result loaded for the current tab. It is internal, so other code in the
     * module can reach it. loadMedia refills the same instance in place, and openMediaItem builds
     * playlists from it.
     */
    internal val mediaList = mutableListOf<MediaItem>()
    /**
     * One of name_asc, name_desc, size_desc or date_desc. Each loader maps this key to a
     * MediaStore ORDER BY clause. It is persisted under "sort_order" in the "MediaPrefs"
     * preferences.
     */
    private var currentSort = "name_asc" // default sort: A-Z by name
    
    // Job for the current media loading coroutine
    private var mediaLoadJob: Job? = null

    // Media permission launcher
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionResult(permissions)
    }

    /**
     * Playlist source for items whose id starts with "history_". openMediaItem uses it instead of
     * mediaList for those items.
     */
    internal val recentList = mutableListOf<MediaItem>()

    // Result of the system request to delete the original file
    val deleteResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Reloading the current tab drops the deleted entry from the grid.
            showSnackbar("Original file deleted")
            loadMedia()
        } else {
            showSnackbar("Could not delete original file")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentMediaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The job is cancelled before the binding is cleared, so a pending load cannot reach into
        // a view that is going away.
        mediaLoadJob?.cancel()
        mediaLoadJob = null
        // Every later UI path checks for this null to detect that the view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The order matters. The sort key must be read before any query runs, and both adapters
        // must exist before checkPermissions can start loadMedia, which ends in
        // mediaAdapter.submitList.
        loadSortPreference()
        setupRecyclerView()
        setupClickListeners()
        setupTabs()
        
        // Check permissions and load media
        checkPermissions()
    }

    private fun setupRecyclerView() {
        mediaAdapter = MediaAdapter(
            onItemClick = { item ->
                openMediaItem(item)
            },
            onItemLongClick = { item ->
                showHideConfirmation(item)
            }
        )
        
        // 2 columns
        binding.recyclerView.apply {
            // Two items per row, laid out vertically.
            layoutManager = GridLayoutManager(context, 2)
            adapter = mediaAdapter
            setHasFixedSize(false)
            // With no animator, changed rows swap in place instead of fading.
            itemAnimator = null // Disable item animations
            // Keeps up to 20 off-screen holders bound, so scrolling back does not rebind them and
            // start their thumbnail loads again.
            setItemViewCacheSize(20)
        }

        // Setup recent history RecyclerView
        recentAdapter = MediaAdapter(
            layoutId = R.layout.item_media_recent,
            onItemClick = { item ->
                openMediaItem(item)
            },
            onItemLongClick = { item ->
                showRecentHistoryOptions(item)
            }
        )
        
        binding.recyclerRecentHistory.apply {
            // A horizontal strip that is not reversed, so the first list entry sits at the left.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = recentAdapter
            // Tells RecyclerView that adapter changes never alter the strip's own size, so it
            // skips relayout of its parent.
            setHasFixedSize(true)
        }
    }
    
    private fun setupClickListeners() {
        // Pull to refresh
        binding.swipeRefresh.setOnRefreshListener {
            // Pull-to-refresh and the refresh icon both rerun the whole query for the current tab.
            // Because loadMedia cancels the previous job, repeated triggers leave only the newest
            // load running.
            loadMedia()
        }

        // Refresh icon in header
        binding.btnRefresh.setOnClickListener {
            loadMedia()
        }

        // Sort button in header
        binding.root.findViewById<ImageButton>(R.id.btn_sort).setOnClickListener {
            // The chosen sort is saved and the media reloaded from inside the dialog callback.
            showSortDialog()
        }
        
        // Vault button in header
        binding.root.findViewById<ImageButton>(R.id.btn_vault).setOnClickListener {
            // The icon spins two full turns while shrinking to 85% over 600 ms. The end action
            // then restores the scale over 200 ms and opens the vault at the same moment, so
            // navigation waits for the spin but not for the shrink-back.
            it.animate()
                .rotationBy(720f)
                .scaleX(0.85f)
                .scaleY(0.85f)
                .setDuration(600)
                .setInterpolator(AnticipateOvershootInterpolator())
                .withEndAction {
                    it.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start()
                    // Runs from withEndAction, so the vault opens only after the first animation
                    // finishes.
                    openVault()
                }
                .start()
        }
    }
    
    private fun setupTabs() {
        // Tab positions 0, 1 and 2 must match the mapping in onTabSelected. The tabs are added
        // before the listener is registered, so selecting the first tab while adding it triggers
        // no load.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Music"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Videos"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Photos"))
        
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or an unexpected position falls back to "music".
                currentTab = when (tab?.position) {
                    0 -> "music"
                    1 -> "videos"
                    2 -> "photos"
                    else -> "music"
                }
                // Every tab switch reloads from MediaStore, because nothing is cached per tab.
                loadMedia()
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // Reselecting the active tab does nothing. Refreshing goes through the swipe gesture
            // or the refresh button.
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }
    
    private fun checkPermissions() {
        // Without a context (fragment detached) nothing happens, and the view keeps whatever it
        // shows.
        val context = context ?: return
        
        if (hasMediaPermissions(context)) {
            loadMedia()
        } else {
            // The same list drives the grant check, the rationale text and the request, so they
            // always agree on which permissions are involved.
            val permissions = requiredPermissions().toList()
            
            // Explain first if the system asks for a rationale for any permission
            val shouldShowRationale = permissions.any { permission ->
                shouldShowRequestPermissionRationale(permission)
            }
            
            if (shouldShowRationale) {
                // The dialog is not cancelable, so the user must pick either to grant or "Not
                // Now".
                AlertDialog.Builder(requireContext())
                    .setTitle("Permissions Needed")
                    .setMessage(PermissionsHelper.buildPermissionRationale(permissions))
                    .setPositiveButton("Grant Permissions") { dialog, _ ->
                        dialog.dismiss()
                        // The full list is requested again, even if some permissions were already
                        // granted.
                        permissionLauncher.launch(permissions.toTypedArray())
                    }
                    .setNegativeButton("Not Now") { dialog, _ ->
                        dialog.dismiss()
                        // After "Not Now" the permission empty state stays up. The request is not
                        // repeated until checkPermissions runs again, for example when a sample
                        // item is tapped.
                        showPermissionEmptyState()
                        showSnackbar("Permissions are required to view media")
                    }
                    .setCancelable(false)
                    .show()
            } else {
                // If we can still ask, ask directly
                showPermissionEmptyState()
                // The empty state shown just before this stays up if the user denies. On a full
                // grant, onPermissionResult replaces it through loadMedia.
                permissionLauncher.launch(permissions.toTypedArray())
            }
        }
    }

    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // One granted entry is enough, as in hasMediaPermissions. An empty map still counts as
        // granted.
        val granted = permissions.isEmpty() || permissions.values.any { it }
        if (granted) {
            loadMedia()
        } else {
            showSnackbar(getString(R.string.media_permission_denied))
            // The snackbar and the empty state together explain why the grid stays hidden.
            showPermissionEmptyState()
        }
    }

    /**
     * On API 33+ the three granular media permissions are required, and on API 34+ the
     * user-selected-visual permission is added by its string name. Older versions need only
     * READ_EXTERNAL_STORAGE.
     */
    private fun requiredPermissions(): Array<String> {
        val permissions = mutableListOf<String>()
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(android.Manifest.permission.READ_MEDIA_AUDIO)
            permissions.add(android.Manifest.permission.READ_MEDIA_VIDEO)
            permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES)
            
            // Android 14+ handle partial access
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                permissions.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
            }
        } else {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        
        // The result is a fresh array on each call, built from the running SDK level.
        return permissions.toTypedArray()
    }
    
    private fun hasMediaPermissions(context: Context): Boolean {
        // At least one permission in the list must report PERMISSION_GRANTED from
        // ContextCompat.checkSelfPermission. Only when none is granted does the method return false.
        return requiredPermissions().any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    private fun showPermissionEmptyState() {
        showEmptyState(
            titleRes = R.string.media_permission_needed_title,
            messageRes = R.string.media_permission_needed_message
        )
    }
    
    private fun showNoMediaEmptyState() {
        // Each tab key selects its own title and message pair. Any other key gets the generic
        // pair.
        val (titleRes, messageRes) = when (currentTab) {
            "music" -> R.string.media_empty_music_title to R.string.media_empty_music_message
            "videos" -> R.string.media_empty_videos_title to R.string.media_empty_videos_message
            "photos" -> R.string.media_empty_photos_title to R.string.media_empty_photos_message
            else -> R.string.media_empty_generic_title to R.string.media_empty_generic_message
        }
        
        showEmptyState(titleRes, messageRes)
    }

    /**
     * This method and updateUI are the only places that toggle between the empty state and the
     * grid.
     */
    private fun showEmptyState(@StringRes titleRes: Int, @StringRes messageRes: Int) {
        // Safety check: the view may already be destroyed
        if (_binding == null) return
        
        binding.emptyTitle.setText(titleRes)
        binding.emptyMessage.setText(messageRes)
        // The grid is set to GONE, not INVISIBLE, so the empty state takes its space. updateUI
        // makes the grid visible again.
        binding.emptyState.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
    }
    
    /**
     * Can be called from any trigger: tabs, refresh, sort, permission grant or the delete result.
     * It runs one query at a time for the current tab.
     */
    fun loadMedia() {
        // Ensure fragment is properly attached before loading
        if (!isAdded() || _binding == null) {
            Log.e(TAG, "Fragment not ready for media loading")
            return
        }
        
        // Cancel any previous loading job
        mediaLoadJob?.cancel()
        
        // Both indicators are turned on here and are cleared only in the main-thread block once
        // results arrive.
        binding.progressBar.visibility = View.VISIBLE
        binding.swipeRefresh.isRefreshing = true
        binding.emptyState.visibility = View.GONE
        
        // Use lifecycleScope for automatic lifecycle management
        mediaLoadJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // HistoryLoader queries the current tab and the media history, then MediaListUpdater
            // publishes both on the main thread: the grid and the recent strip. Switching tabs
            // mid-query calls loadMedia again, which cancels this job, and withContext checks for
            // cancellation on entry, so a cancelled load does not publish its stale list.
            HistoryLoader(this@MediaFragment).load()
        }
    }
    
    /**
     * Reads only mediaList. Callers must fill mediaList first.
     */
    internal fun updateUI() {
        // Safety check: ensure binding is still valid
        val currentBinding = _binding ?: return
        
        // The loaders substitute samples for empty results, so this branch is reached when the tab
        // key matches no loader and loadMedia yields emptyList.
        if (mediaList.isEmpty()) {
            showNoMediaEmptyState()
        } else {
            currentBinding.emptyState.visibility = View.GONE
            currentBinding.recyclerView.visibility = View.VISIBLE
            // A new ArrayList is submitted because ListAdapter ignores a list it already holds.
            // Resubmitting mediaList itself, which is mutated in place, would show no change.
            mediaAdapter.submitList(ArrayList(mediaList))
        }
    }
    
    /**
     * Three checks run in order. First the vault must be set up, then on API 30+ all-files access
     * must be granted, and only then is the hide confirmed. Failing a check shows its dialog and
     * stops, so the user long-presses again afterwards.
     */
    fun showHideConfirmation(item: MediaItem) {
        // Check if vault is setup first
        if (!SecureVaultManager.isSetup(requireContext())) {
            AlertDialog.Builder(requireContext())
                .setTitle("Setup Vault First")
                .setMessage("You must set up a PIN for your Secure Vault before you can hide files. Do you want to set it up now?")
                .setPositiveButton("Set Up") { _, _ ->
                    openVault()
                }
                .setNegativeButton("Cancel", null)
                .show()
            return
        }

        // Android 11+ needs "All Files Access" to move files
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            AlertDialog.Builder(requireContext())
                .setTitle("Permission Required")
                .setMessage("To hide files instantly and without popups, Chromux needs 'All Files Access'. Please grant this in the next screen.")
                .setPositiveButton("Grant") { _, _ ->
                    try {
                        // First tries the settings page for this package alone. If no activity
                        // handles that intent, startActivity throws and the general
                        // all-files-access list opens instead.
                        val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                        intent.data = Uri.parse("package:" + requireContext().packageName)
                        startActivity(intent)
                    } catch (e: Exception) {
                        startActivity(Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"))
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
            return
        }

        // The item title is shown so the user can confirm which file will be moved.
        AlertDialog.Builder(requireContext())
            .setTitle("Hide to Vault?")
            .setMessage("Move '${item.title}' to Secure Vault? It will be hidden from gallery.")
            .setPositiveButton("Hide") { _, _ ->
                hideToVault(item)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    private fun hideToVault(item: MediaItem) {
        // The move runs on the IO dispatcher, bound to the view lifecycle. VaultMoveTask
        // receives this fragment as its second argument.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            VaultMoveTask(item, this@MediaFragment).run()
        }
    }

    /**
     * Does nothing when the host activity is not MainActivity.
     */
    private fun openVault() {
        (activity as? MainActivity)?.openVault()
    }
    
    /**
     * Sample items are redirected to the permission flow. Real items open in
     * AdvancedVideoPlayerActivity together with a playlist of same-type siblings.
     */
    fun openMediaItem(mediaItem: MediaItem) {
        try {
            // Check if it's a sample file
            if (mediaItem.isSample) {
                showSnackbar(getString(R.string.media_sample_hint))
                checkPermissions()
                return
            }
            
            // Open real file in player
            val path = mediaItem.uri
            val type = mediaItem.type
            val title = mediaItem.title
            
            // Loaders always set a content URI for real items. A blank one is rejected before
            // Uri.parse.
            if (path.isBlank()) {
                showSnackbar("Invalid media URI")
                return
            }

            val uri = Uri.parse(path)
            
            when (type) {
                "photo" -> {
                    // Items whose ids start with "history_" come from the recent strip, so
                    // recentList is used as the playlist source for them. Only photos are kept, so
                    // the index matches the filtered list.
                    val sourceList = if (mediaItem.id.startsWith("history_")) recentList else mediaList
                    val photos = sourceList.filter { it.type == "photo" }
                    val urls = ArrayList(photos.map { it.uri })
                    val titles = ArrayList(photos.map { it.title })
                    // indexOfFirst gives -1 when the id is missing, which is coerced to 0. For
                    // example, with photos [a, b, c] and b tapped, startIndex is 1.
                    val startIndex = photos.indexOfFirst { it.id == mediaItem.id }.coerceAtLeast(0)
                    // Fresh ArrayList copies are written to KeyDerivation before startActivity.
                    // Later edits to mediaList or recentList therefore do not change the stored
                    // playlist.
                    KeyDerivation.urls = ArrayList(urls)
                    KeyDerivation.titles = ArrayList(titles)
                    KeyDerivation.startIndex = startIndex

                    // Photos open in the same activity as music and video. Only the "photo"
                    // media_type extra tells them apart.
                    val intent = Intent(requireContext(), AdvancedVideoPlayerActivity::class.java)
                    intent.putExtra("video_path", path)
                    intent.putExtra("video_title", title)
                    intent.putExtra("media_type", "photo")
                    intent.data = uri
                    // ClipData together with FLAG_GRANT_READ_URI_PERMISSION grants the started
                    // activity read access to the content URI.
                    intent.clipData = ClipData.newUri(requireContext().contentResolver, title, uri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(intent)
                    
                    showSnackbar("Opening photo viewer: $title")
                }
                "music", "video" -> {
                    val sourceList = if (mediaItem.id.startsWith("history_")) recentList else mediaList
                    // type here is the item type "music" or "video", not the tab key "videos".
                    val mediaItems = sourceList.filter { it.type == type }
                    val urls = ArrayList(mediaItems.map { it.uri })
                    val titles = ArrayList(mediaItems.map { it.title })
                    // Same coercion as for photos: an id that is not found starts the playlist at
                    // index 0.
                    val startIndex = mediaItems.indexOfFirst { it.id == mediaItem.id }.coerceAtLeast(0)
                    KeyDerivation.urls = ArrayList(urls)
                    KeyDerivation.titles = ArrayList(titles)
                    KeyDerivation.startIndex = startIndex

                    val intent = Intent(requireContext(), AdvancedVideoPlayerActivity::class.java)
                    intent.putExtra("video_path", path)
                    intent.putExtra("video_title", title)
                    intent.putExtra("media_type", type)
                    intent.data = uri
                    intent.clipData = ClipData.newUri(requireContext().contentResolver, title, uri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(intent)
                    showSnackbar("Opening player: $title")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error opening media item", e)
            showSnackbar("Failed to open media file: ${e.message}")
        }
    }
    
    /**
     * Called on the IO dispatcher from loadMedia. Samples are returned when there is no context,
     * when the query throws, or when it yields no rows. The selection IS_MUSIC != 0 keeps only
     * rows that MediaStore flags as music.
     */
    fun loadRealMusic(): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        val context = context ?: return loadSampleMusic()
        val contentResolver = context.contentResolver
        
        try {
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.ALBUM_ID
            )
            
            val selection = MediaStore.Audio.Media.IS_MUSIC + " != 0"
            
            // Sort based on current preference
            val sortOrder = when (currentSort) {
                "name_asc" -> MediaStore.Audio.Media.TITLE + " ASC"
                "name_desc" -> MediaStore.Audio.Media.TITLE + " DESC"
                "size_desc" -> MediaStore.Audio.Media.SIZE + " DESC"
                "date_desc" -> MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                else -> MediaStore.Audio.Media.TITLE + " ASC"
            }
            
            // query may return null. In that case the list stays empty and the samples are
            // returned at the end.
            val cursor = contentResolver.query(uri, projection, selection, null, sortOrder)
            
            // use closes the cursor even if a row throws.
            cursor?.use { c ->
                val idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val titleColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                val artistColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
                val albumColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)
                val durationColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                val sizeColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
                val albumIdColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
                
                while (c.moveToNext()) {
                    val id = c.getLong(idColumn)
                    // Null text columns get fixed placeholder strings, so the subtitle below never
                    // contains "null".
                    val title = c.getString(titleColumn) ?: "Unknown Title"
                    val artist = c.getString(artistColumn) ?: "Unknown Artist"
                    val album = c.getString(albumColumn) ?: "Unknown Album"
                    val duration = c.getLong(durationColumn)
                    val size = c.getLong(sizeColumn)
                    val albumId = c.getLong(albumIdColumn)
                    
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id
                    )
                    // The album art URI is built from the album id, not the track id, so tracks on
                    // the same album share a thumbnail.
                    val albumArtUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        albumId
                    )
                    
                    // The "music_" prefix keeps ids distinct from other tabs and from the
                    // "sample_" and "history_" ids that openMediaItem tests.
                    list.add(MediaItem(
                        id = "music_$id",
                        title = title,
                        subtitle = "$artist - $album",
                        type = "music",
                        uri = contentUri.toString(),
                        thumbUri = albumArtUri.toString(),
                        duration = formatDuration(duration),
                        size = formatFileSize(size),
                        isSample = false
                    ))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading real music", e)
            // showSnackbar detects the IO thread and reposts itself to the main thread.
            showSnackbar("Error loading music files")
            return loadSampleMusic()
        }
        
        // A device with no music rows still shows the sample list rather than an empty state.
        return if (list.isNotEmpty()) list else loadSampleMusic()
    }
    
    /**
     * Same flow as loadRealMusic, but with no selection, so every video row is returned.
     */
    fun loadRealVideos(): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        val context = context ?: return loadSampleVideos()
        val contentResolver = context.contentResolver
        
        try {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
            )
            
            // Sort based on current preference
            val sortOrder = when (currentSort) {
                "name_asc" -> MediaStore.Video.Media.TITLE + " ASC"
                "name_desc" -> MediaStore.Video.Media.TITLE + " DESC"
                "size_desc" -> MediaStore.Video.Media.SIZE + " DESC"
                "date_desc" -> MediaStore.Video.Media.DATE_MODIFIED + " DESC"
                else -> MediaStore.Video.Media.TITLE + " ASC"
            }
            
            val cursor = contentResolver.query(uri, projection, null, null, sortOrder)
            
            cursor?.use { c ->
                val idColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val titleColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)
                val durationColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                val sizeColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val widthColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)
                val heightColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)
                
                while (c.moveToNext()) {
                    val id = c.getLong(idColumn)
                    val title = c.getString(titleColumn) ?: "Unknown Video"
                    val duration = c.getLong(durationColumn)
                    val size = c.getLong(sizeColumn)
                    val width = c.getInt(widthColumn)
                    val height = c.getInt(heightColumn)
                    
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id
                    )
                    // The thumbnail string is the same as the item's content URI.
                    val thumbUri = "content://media/external/video/media/$id"
                    
                    list.add(MediaItem(
                        id = "video_$id",
                        title = title,
                        subtitle = "${width}x${height} - ${formatFileSize(size)}",
                        type = "video",
                        uri = contentUri.toString(),
                        thumbUri = thumbUri,
                        duration = formatDuration(duration),
                        size = formatFileSize(size),
                        isSample = false
                    ))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading real videos", e)
            showSnackbar("Error loading video files")
            return loadSampleVideos()
        }
        
        return if (list.isNotEmpty()) list else loadSampleVideos()
    }
    
    /**
     * Same flow as the other loaders. Here an unknown sort key falls back to newest DATE_TAKEN
     * first instead of title order.
     */
    fun loadRealPhotos(): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        val context = context ?: return loadSamplePhotos()
        val contentResolver = context.contentResolver
        
        try {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_TAKEN
            )
            
            // Sort based on current preference
            val sortOrder = when (currentSort) {
                "name_asc" -> MediaStore.Images.Media.TITLE + " ASC"
                "name_desc" -> MediaStore.Images.Media.TITLE + " DESC"
                "size_desc" -> MediaStore.Images.Media.SIZE + " DESC"
                "date_desc" -> MediaStore.Images.Media.DATE_TAKEN + " DESC"
                else -> MediaStore.Images.Media.DATE_TAKEN + " DESC"
            }
            
            // With no selection, every image row in external storage is included.
            val cursor = contentResolver.query(uri, projection, null, null, sortOrder)
            
            cursor?.use { c ->
                val idColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val titleColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)
                val sizeColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val widthColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
                val heightColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
                
                while (c.moveToNext()) {
                    val id = c.getLong(idColumn)
                    val title = c.getString(titleColumn) ?: "Unknown Photo"
                    val size = c.getLong(sizeColumn)
                    val width = c.getInt(widthColumn)
                    val height = c.getInt(heightColumn)
                    
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                    )
                    
                    // A null duration makes bind hide the duration label for photos.
                    list.add(MediaItem(
                        id = "photo_$id",
                        title = title,
                        subtitle = "${width}x${height} - ${formatFileSize(size)}",
                        type = "photo",
                        uri = contentUri.toString(),
                        thumbUri = "content://media/external/images/media/$id",
                        duration = null,
                        size = formatFileSize(size),
                        isSample = false
                    ))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading real photos", e)
            showSnackbar("Error loading photo files")
            return loadSamplePhotos()
        }
        
        // An empty result falls back to samples, as in the other loaders.
        return if (list.isNotEmpty()) list else loadSamplePhotos()
    }

    /**
     * Queries the "_data" column of the given URI. It returns the first row's value, or null when
     * the cursor is null or has no rows.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        val projection = arrayOf("_data")
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        cursor?.use { c ->
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow("_data"))
            }
        }
        return null
    }
    
    /**
     * Durations at or below zero return "0:00". For example, 3,725,000 ms gives 5 seconds, 2
     * minutes and 1 hour, which prints as "1:02:05". With zero hours the result has the form
     * "m:ss".
     */
    private fun formatDuration(millis: Long): String {
        if (millis <= 0) return "0:00"
        val seconds = (millis / 1000) % 60
        val minutes = (millis / (1000 * 60)) % 60
        val hours = (millis / (1000 * 60 * 60)) % 24
        
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%d:%02d", minutes, seconds)
        }
    }
    
    /**
     * Divides by 1024 until the value drops below 1024 or the unit reaches TB. For example, 1536
     * bytes gives 1.5 and one step, printed as "1.5 KB". Zero or negative sizes return "0 B".
     */
    private fun formatFileSize(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        var unitIndex = 0
        
        while (size >= 1024 && unitIndex < units.size - 1) {
            size /= 1024
            unitIndex++
        }
        
        return String.format("%.1f %s", size, units[unitIndex])
    }
    
    /**
     * Builds five placeholder tracks. Their durations and sizes are random on each call, so the
     * samples change between reloads. isSample = true routes taps to the permission flow.
     */
    private fun loadSampleMusic(): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        val titles = listOf("Song 1", "Song 2", "Song 3", "Song 4", "Song 5")
        val artists = listOf("Artist A", "Artist B", "Artist C", "Artist D", "Artist E")
        
        titles.forEachIndexed { index, title ->
            list.add(MediaItem(
                id = "sample_music_$index",
                title = title,
                subtitle = artists[index],
                type = "music",
                uri = "sample://music/$index.mp3",
                thumbUri = "",
                duration = "${(3..5).random()}:${(10..59).random().toString().padStart(2, '0')}",
                size = "${(2..10).random()} MB",
                isSample = true
            ))
        }
        return list
    }
    
    /**
     * Three placeholder photos with an empty thumbUri, so bind shows the image icon. Their sizes
     * are random on each call.
     */
    private fun loadSamplePhotos(): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        val titles = listOf("Sample Photo 1", "Sample Photo 2", "Sample Photo 3")
        
        titles.forEachIndexed { index, title ->
            list.add(MediaItem(
                id = "sample_photo_$index",
                title = title,
                subtitle = "1920x1080 - ${(1..10).random()} MB",
                type = "photo",
                uri = "sample://photo/$index.jpg",
                thumbUri = "",
                duration = null,
                size = "${(1..10).random()} MB",
                isSample = true
            ))
        }
        return list
    }
    
    /**
     * Three placeholder videos with minutes fixed at "03" and random seconds.
     */
    private fun loadSampleVideos(): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        val titles = listOf("Sample Video 1", "Sample Video 2", "Sample Video 3")
        
        titles.forEachIndexed { index, title ->
            list.add(MediaItem(
                id = "sample_video_$index",
                title = title,
                subtitle = "Sample video",
                type = "video",
                uri = "sample://video/$index.mp4",
                thumbUri = "",
                duration = "03:${(10..59).random().toString().padStart(2, '0')}",
                size = "${(5..50).random()} MB",
                isSample = true
            ))
        }
        return list
    }

    /**
     * Styling is reapplied on every resume, so a day/night change made while the fragment was away
     * takes effect on return.
     */
    override fun onResume() {
        super.onResume()
        // Only the night bits of uiMode are compared. Other uiMode flags do not affect the result.
        val isNightMode = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        applyThemeStyling(isNightMode)
    }

    /**
     * Calls requireContext, so it must only run while the fragment is attached. In night mode the
     * text colors use fixed literals or white; otherwise they come from theme color resources.
     */
    private fun applyThemeStyling(isNightMode: Boolean) {
        val context = requireContext()
        
        val titleColor = if (isNightMode) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_primary)
        val subtitleColor = if (isNightMode) Color.parseColor("#B3FFFFFF") else ContextCompat.getColor(context, R.color.text_secondary)
        val iconColor = if (isNightMode) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_primary)

        binding.root.setBackgroundResource(
            if (isNightMode) R.drawable.bg_premium_gradient 
            else R.drawable.bg_home_light
        )

        // Header title texts
        val titleLayout = binding.headerLayout.getChildAt(1) as? LinearLayout
        val minV = titleLayout?.getChildAt(0) as? TextView
        val storageText = titleLayout?.getChildAt(1) as? TextView
        
        minV?.setTextColor(titleColor)
        storageText?.setTextColor(subtitleColor)
        
        // Header icons
        binding.btnBack.imageTintList = ColorStateList.valueOf(iconColor)
        // The vault icon's tint is cleared so its own drawable colors show in both themes.
        binding.root.findViewById<ImageButton>(R.id.btn_vault).imageTintList = null
        binding.btnRefresh.imageTintList = ColorStateList.valueOf(iconColor)
        binding.root.findViewById<ImageButton>(R.id.btn_sort).imageTintList = ColorStateList.valueOf(iconColor)

        // Tab colors
        val tabUnselectedColor = if (isNightMode) Color.parseColor("#B3FFFFFF") else ContextCompat.getColor(context, R.color.text_secondary)
        val tabSelectedColor = if (isNightMode) Color.parseColor("#00E5FF") else ContextCompat.getColor(context, R.color.primary)
        // The first argument colors unselected tab text and the second the selected tab, which
        // also supplies the indicator color.
        binding.tabLayout.setTabTextColors(tabUnselectedColor, tabSelectedColor)
        binding.tabLayout.setSelectedTabIndicatorColor(tabSelectedColor)

        // Status bar icon color follows the theme
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)
    }

    
    /**
     * The order of the options must match the indices handled in the when below.
     */
    fun showRecentHistoryOptions(item: MediaItem) {
        val options = arrayOf(
            "Remove from History",
            "Play"
        )

        AlertDialog.Builder(requireContext())
            .setTitle(item.title)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> removeFromHistory(item)
                    1 -> openMediaItem(item)
                }
            }
            .show()
    }

    /**
     * Removal runs on the IO dispatcher, bound to the view lifecycle. RemoveHistoryItemTask
     * receives this fragment as its second argument.
     */
    private fun removeFromHistory(item: MediaItem) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            RemoveHistoryItemTask(item, this@MediaFragment).removeItem()
        }
    }

    /**
     * Uses "name_asc" when there is no context or when nothing has been saved.
     */
    private fun loadSortPreference() {
        val prefs = context?.getSharedPreferences("MediaPrefs", Context.MODE_PRIVATE)
        currentSort = prefs?.getString("sort_order", "name_asc") ?: "name_asc"
    }

    private fun saveSortPreference() {
        val prefs = context?.getSharedPreferences("MediaPrefs", Context.MODE_PRIVATE)
        // apply writes asynchronously. The new value is already in currentSort, so the reload that
        // follows does not depend on the write finishing.
        prefs?.edit()?.putString("sort_order", currentSort)?.apply()
    }

    /**
     * Only these four keys can be saved from the UI.
     */
    private fun showSortDialog() {
        val options = arrayOf(
            "Name (A → Z)",
            "Name (Z → A)",
            "Size (Largest first)",
            "Date (Newest first)"
        )
        
        // sortValues parallels options index by index. An unknown saved key gives -1 from indexOf,
        // which is coerced to 0 and preselects Name A→Z.
        val sortValues = arrayOf("name_asc", "name_desc", "size_desc", "date_desc")
        val currentIndex = sortValues.indexOf(currentSort).coerceAtLeast(0)
        
        AlertDialog.Builder(requireContext())
            .setTitle("Sort By")
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                currentSort = sortValues[which]
                saveSortPreference()
                loadMedia() // Reload with new sort
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    /**
     * Can be called from any thread. Off the main thread it reposts itself through the view
     * lifecycle scope. Without an added fragment and a view, the message is dropped.
     */
    fun showSnackbar(message: String) {
        if (isAdded && view != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // viewLifecycleOwner throws IllegalStateException when no view exists. That case
                // is caught and the message is dropped.
                try {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        showSnackbar(message)
                    }
                } catch (e: IllegalStateException) {
                    // Lifecycle owner not initialized or destroyed
                }
                return
            }
            
            try {
                // If Snackbar.make fails, a Toast is tried next, and any failure there is only
                // logged.
                view?.let { Snackbar.make(it, message, Snackbar.LENGTH_SHORT).show() }
            } catch (e: Exception) {
                Log.e(TAG, "Error showing snackbar", e)
                try {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                } catch (e2: Exception) {
                    Log.e(TAG, "Error showing toast", e2)
                }
            }
        }
    }

    /**
     * ListAdapter with DiffUtil — diffs old and new lists
     * and only rebinds changed items.
     */
    class MediaAdapter(
        private val layoutId: Int = R.layout.item_media,
        private val onItemClick: (MediaItem) -> Unit,
        private val onItemLongClick: (MediaItem) -> Unit
    ) : ListAdapter<MediaItem, MediaAdapter.MediaViewHolder>(
        ItemDiffCallback(1)
    ) {

        /**
         * Inflates item_media for the grid or item_media_recent for the strip. Either layout must
         * contain the five view ids that MediaViewHolder looks up.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
            return MediaViewHolder(view)
        }

        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            // getItem reads from the list last submitted and diffed by ItemDiffCallback.
            val item = getItem(position)
            holder.bind(item)
        }

        /**
         * Declared inner so that bind can reach the adapter's click callbacks.
         */
        inner class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val titleText: TextView = itemView.findViewById(R.id.media_title)
            private val subtitleText: TextView = itemView.findViewById(R.id.media_subtitle)
            private val durationText: TextView = itemView.findViewById(R.id.media_duration)
            private val typeIcon: ImageView = itemView.findViewById(R.id.media_type_icon)
            internal val thumbnail: ImageView = itemView.findViewById(R.id.media_thumbnail)
            private var boundItemId: String? = null

            /**
             * An empty thumbUri shows the fallback icon directly. Otherwise Glide loads the URI
             * center-cropped, shows the fallback icon while loading and on error, and applies the
             * cross-fade DrawableTransitionOptions built here as its transition.
             */
            internal fun loadThumbnailWithGlide(item: MediaItem, fallbackIcon: Int) {
                 if (item.thumbUri.isNotEmpty()) {
                     val glideRequest = Glide.with(itemView.context)
                         .load(item.thumbUri)
                         .placeholder(fallbackIcon)
                         .error(fallbackIcon)
                         .centerCrop()
                     
                     val glideConfig = DrawableTransitionOptions.withCrossFade()
                     
                     glideRequest
                         .transition(glideConfig)
                         .into(thumbnail)
                 } else {
                     thumbnail.setImageResource(fallbackIcon)
                 }
            }

            /**
             * Runs on every rebind, so each field, including visibility and listeners, is set
             * again for the new item.
             */
            fun bind(item: MediaItem) {
                boundItemId = item.id
                titleText.text = item.title
                
                // Append size unless the subtitle already contains details
                val subtitle = item.subtitle
                val size = item.size
                // The size is appended only when the subtitle lacks " - ". A sample track "Artist
                // A" with "4 MB" becomes "Artist A - 4 MB", while a real track's "Artist - Album"
                // is left unchanged.
                val displaySubtitle = if (size != null && !subtitle.contains(" - ")) {
                    "$subtitle - $size"
                } else subtitle
                subtitleText.text = displaySubtitle
                
                // Show duration for audio/video
                val duration = item.duration
                // Photos carry a null duration, so the label is hidden for them. Visibility is
                // reset both ways because holders are reused.
                if (duration != null) {
                    durationText.text = duration
                    durationText.visibility = View.VISIBLE
                } else {
                    durationText.visibility = View.GONE
                }
                
                // Set type icon
                val type = item.type
                when (type) {
                    "music" -> typeIcon.setImageResource(R.drawable.ic_music_note)
                    "photo" -> typeIcon.setImageResource(R.drawable.ic_image)
                    "video" -> typeIcon.setImageResource(R.drawable.ic_video)
                }
                
                // An unknown type falls back to the generic media icon.
                val fallbackIcon = when (type) {
                    "music" -> R.drawable.ic_music_note
                    "photo" -> R.drawable.ic_image
                    "video" -> R.drawable.ic_video
                    else -> R.drawable.ic_media
                }
                
                // Async thumbnail loading to prevent UI blocking
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && item.uri.startsWith("content://")) {
                    Glide.with(itemView.context).clear(thumbnail)
                    thumbnail.setImageResource(fallbackIcon)
                    // Load thumbnail asynchronously on IO thread
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val uri = Uri.parse(item.uri)
                            val bitmap = itemView.context.contentResolver.loadThumbnail(
                                uri,
                                Size(512, 512),
                                null
                            )
                            
                            // Update UI on main thread
                            withContext(Dispatchers.Main) {
                                // The holder may have been rebound while decoding. Its current
                                // item id is compared with this item's id to decide whether the
                                // bitmap still belongs here.
                                if (boundItemId == item.id) { // Verify view not recycled
                                    thumbnail.setImageBitmap(bitmap)
                                }
                            }
                        } catch (e: Exception) {
                            // Fallback to Glide on error
                            withContext(Dispatchers.Main) {
                                // On a decode failure the Glide path is tried under the same id
                                // check.
                                if (boundItemId == item.id) {
                                    loadThumbnailWithGlide(item, fallbackIcon)
                                }
                            }
                        }
                    }
                } else {
                    loadThumbnailWithGlide(item, fallbackIcon)
                }
                
                // Click listeners - use itemView for the whole card
                itemView.setOnClickListener {
                    onItemClick(item)
                }
                
                itemView.setOnLongClickListener {
                    onItemLongClick(item)
                    // Returning true consumes the long press, so the click listener does not fire
                    // as well.
                    true
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): MediaFragment {
            // Takes no arguments. All state comes from preferences and MediaStore once the view is
            // created.
            return MediaFragment()
        }
        
        /**
         * Log tag shared by every Log call in the fragment.
         */
        private const val TAG = "MediaFragment"
    }
}
