/*
 * Shows one list of downloads merged from three sources: a query of the system DownloadManager, a
 * scan of the public Downloads folder, and repository records collected from a flow. loadDownloads
 * reads the first two on the IO dispatcher and stores them in caches on the main thread. The
 * repository collector stores its mapped items in the same way. Each source then calls
 * combineAndPublish, which removes duplicate itemIds, sorts the items and refills downloadsList in
 * place; the adapter reads that list. Row buttons send pause, resume and cancel intents to
 * DownloadService and change the list at once, while delete and clear-all remove files and
 * repository records.
 */
package com.app.chromux

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.databinding.FragmentDownloadsBinding
import com.app.chromux.service.DownloadService
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.DownloadItem
import unnamed.DownloadRecord
import unnamed.DownloadRepository
import unnamed.DownloadStatus
import unnamed.PermissionsHelper
import unnamed.removeDownloadFromRepository

/**
 * The receiver is registered in onResume and unregistered in onPause, polling runs every two
 * seconds while active items remain, and the observer job and caches are reset in onDestroyView.
 */
class DownloadsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; code that may run after the view is
     * gone checks this field instead of the getter.
     */
    private var _binding: FragmentDownloadsBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so only
     * synchronous view code uses it.
     */
    val binding: FragmentDownloadsBinding get() = _binding!!

    /**
     * Assigned in setupRecyclerView; updateUI and applyLocalStatus use it, so they must not run
     * before onViewCreated has reached that call.
     */
    private lateinit var downloadsAdapter: DownloadsAdapter
    /**
     * The same list instance is handed to the adapter, so every update mutates it in place with
     * clear, addAll, set or remove and never reassigns it; the adapter sees changes only through
     * this shared reference.
     */
    private val downloadsList = mutableListOf<DownloadItem>()
    /**
     * Stays null if the fragment was not added during onViewCreated; loadFromDownloadManager then
     * returns an empty list.
     */
    var downloadManager: DownloadManager? = null

    // Two independent source lists, merged by combineAndPublish().
    // Separate from downloadsList so updates never prune each other's entries.
    var managerItemsCache: List<DownloadItem> = emptyList()
    var folderItemsCache:  List<DownloadItem> = emptyList()
    // Repository items come from the repository observer — stored separately so
    // combineAndPublish() can merge them without re-observing.
    private var repositoryItems: List<DownloadItem> = emptyList()
    // Stored so we can cancel it in onDestroyView and prevent stale callbacks
    // from firing after the view is destroyed.
    private var repositoryObserveJob: Job? = null

    /**
     * Pairs registration in onResume with unregistration in onPause, so the receiver is never
     * registered twice and is never unregistered when it was not registered; unregisterReceiver
     * throws on an unknown receiver.
     */
    private var receiverRegistered = false

    /**
     * Registered as a property initializer, which runs while the fragment is constructed, as the
     * Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.values.all { it }
        if (allGranted) {
            loadDownloads()
        } else {
            showSnackbar("Storage permission required to access downloads")
        }
    }

    /**
     * Listens only for the two DownloadManager broadcasts added in onResume; both trigger the same
     * reload.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                DownloadManager.ACTION_DOWNLOAD_COMPLETE,
                DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                    // Silent, so a completed system download refreshes the list without showing
                    // the spinner or the swipe indicator.
                    loadDownloads(silent = true)
                }
            }
        }
    }


    companion object {
        private const val TAG = "DownloadsFragment"

        /**
         * Creates the fragment with no arguments; all state is built once the view exists.
         */
        @JvmStatic
        fun newInstance() = DownloadsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentDownloadsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            if (isAdded) {
                // Must be set before checkPermissions, because that call may start loadDownloads,
                // which queries this manager.
                downloadManager = requireContext().getSystemService(android.content.Context.DOWNLOAD_SERVICE) as DownloadManager
            }

            // Runs before checkPermissions and startObservingRepository, because both can reach
            // updateUI, which needs downloadsAdapter.
            setupRecyclerView()
            setupClickListeners()
            // Either loads right away, when every required permission is already held, or asks for
            // the permissions and loads from the launcher callback.
            checkPermissions()

            val mainActivity = activity as? MainActivity
            // Asks the host activity to mark the downloads tab as selected; the call is skipped
            // when the host is not a MainActivity.
            mainActivity?.updateBottomNavigation(R.id.nav_downloads)

            // Observe the download repository so status changes are reflected in the list.
            startObservingRepository()
        } catch (e: Exception) {
            // A failure is only logged, so the steps after the throwing call in the try block do
            // not run for this view.
            Log.e(TAG, "Error in onViewCreated", e)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // The flag keeps repeated resumes from registering the same receiver twice.
            if (isAdded && !receiverRegistered) {
                val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                // On API 33 and above, registration goes through ContextCompat.registerReceiver
                // with RECEIVER_EXPORTED, since the broadcasts come from the system download
                // provider; older versions call registerReceiver directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.registerReceiver(requireContext(), downloadReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
                } else {
                    requireContext().registerReceiver(downloadReceiver, filter)
                }
                receiverRegistered = true
            }
            // Every resume reloads the manager and folder sources with the spinner shown; the
            // repository source keeps streaming on its own.
            loadDownloads()
            // Starts the two-second polling chain, which keeps running only while downloading or
            // pending items are listed.
            startProgressUpdates()

            // Apply theme styling when fragment becomes visible
            val isNightMode = (resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            applyThemeStyling(isNightMode)
        } catch (e: Exception) {
            Log.e(TAG, "Error registering download receiver", e)
            // The list is still loaded when registration or theming fails, so the screen is not
            // left empty.
            loadDownloads()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Unregisters while paused so completion broadcasts do not trigger reloads in the
            // background; onResume registers it again.
            if (isAdded && receiverRegistered) {
                requireContext().unregisterReceiver(downloadReceiver)
                receiverRegistered = false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error unregistering receiver", e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancel the observer coroutine before the binding is cleared.
        repositoryObserveJob?.cancel()
        repositoryObserveJob = null
        // The caches are cleared with the view, so combineAndPublish on a recreated view starts
        // from empty sources rather than from items of the old view.
        managerItemsCache  = emptyList()
        folderItemsCache   = emptyList()
        repositoryItems    = emptyList()
        // Clears the shared list that the adapter holds, before the binding is released.
        downloadsList.clear()
        _binding = null
    }



    /**
     * Applies the theme styling (background, text and icon colors) for the given night mode.
     */
    private fun applyThemeStyling(isNightMode: Boolean) {
        // requireContext throws if the fragment is detached; this method is only called from
        // onResume, while attached.
        val ctx = requireContext()

        (binding.recyclerView.parent as? View)?.setBackgroundResource(
            if (isNightMode) R.drawable.bg_premium_gradient else R.drawable.bg_home_light
        )

        // Update text colors (bind ivHeaderIcon and llHeaderText from header)
        val headerContainer = binding.headerContainer
        // The header children are found by position: icon at index 0, then a text container
        // holding the title at index 0 and the subtitle at index 1. The safe casts make a changed
        // layout a silent no-op instead of a crash.
        val ivHeaderIcon = headerContainer.getChildAt(0) as? ImageView  // Icon (first child)
        val llHeaderText = headerContainer.getChildAt(1) as? LinearLayout  // Text container (second child)
        val tvTitle = llHeaderText?.getChildAt(0) as? TextView  // Title
        val tvSubtitle = llHeaderText?.getChildAt(1) as? TextView  // Subtitle


        // Theme-aware colors
        val primaryTextColor = if (isNightMode) {
            ContextCompat.getColor(ctx, R.color.white)
        } else {
            ContextCompat.getColor(ctx, R.color.text_primary)
        }

        val secondaryTextColor = if (isNightMode) {
            Color.parseColor("#B3FFFFFF") // 70% white
        } else {
            ContextCompat.getColor(ctx,R.color.text_secondary)
        }

        // Tint color for the icons
        val iconTintColor = if (isNightMode) {
            ContextCompat.getColor(ctx,R.color.white) // Same as primary in dark mode
        } else {
            ContextCompat.getColor(ctx,R.color.text_primary) // Same as primary in light mode
        }

        tvTitle?.setTextColor(primaryTextColor)
        tvSubtitle?.setTextColor(secondaryTextColor)
        ivHeaderIcon?.imageTintList = ColorStateList.valueOf(iconTintColor)


        // Update empty state colors
        val emptyState = binding.emptyState
        // The empty-state children are also read by index (icon, title, subtitle) and are
        // recolored with the same colors as the header.
        val emptyIcon = emptyState.getChildAt(0) as? ImageView
        val emptyTitle = emptyState.getChildAt(1) as? TextView
        val emptySubtitle = emptyState.getChildAt(2) as? TextView
        emptyIcon?.imageTintList = ColorStateList.valueOf(iconTintColor)
        emptyTitle?.setTextColor(primaryTextColor)
        emptySubtitle?.setTextColor(secondaryTextColor)


        // Update status bar color for the active tab
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)


    }

    private fun setupRecyclerView() {
        // The adapter wraps downloadsList by reference; a tap on a completed row goes to
        // openDownload.
        downloadsAdapter = DownloadsAdapter(downloadsList) { downloadItem ->
            openDownload(downloadItem)
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = downloadsAdapter
            // Tells the RecyclerView that its own size does not depend on the adapter contents, so
            // content changes do not force a relayout of the parent.
            setHasFixedSize(true)
            // With no item animator, rows refreshed every two seconds by polling, or changed with
            // notifyItemChanged, are redrawn without the default change animation.
            itemAnimator = null
            // Keeps up to 16 off-screen row views cached for reuse without a new bind.
            setItemViewCacheSize(16)
        }
    }

    private fun setupClickListeners() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh always loads non-silently, so the spinner state set here is cleared
            // at the end of loadDownloads.
            loadDownloads(silent = false)
        }
        binding.btnClearAll.setOnClickListener {
            // Deletion runs only after the user confirms in the dialog.
            showClearAllDialog()
        }
    }

    internal fun showClearAllDialog() {
        // Skips the dialog when the fragment is detached, since requireContext would throw.
        if (!isAdded) return

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear All Downloads")
            .setMessage("Are you sure you want to delete all downloaded files? This action cannot be undone.")
            .setPositiveButton("Clear All") { _, _ ->
                clearAllDownloads()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Walks every listed item and deletes its content. Content URIs go through the ContentResolver
     * and plain paths through File. Only real deletions are counted, but every item's id is queued
     * for removal from the repository, whether or not its file was removed.
     */
    private fun clearAllDownloads() {
        try {
            var deletedCount = 0
            val itemsToDelete = mutableListOf<String>()

            for (item in downloadsList) {
                if (item.filePath.startsWith("content://")) {
                    // MediaStore content URI
                    try {
                        val fileUri = android.net.Uri.parse(item.filePath)
                        // ContentResolver.delete returns the number of rows removed, so 0 means
                        // nothing was deleted and the item is not counted.
                        val deleted = requireContext().contentResolver.delete(fileUri, null, null)
                        if (deleted > 0) {
                            deletedCount++
                        }
                    } catch (e: Exception) {
                        // Ignore - might be a system-managed URI
                    }
                } else {
                    // Direct file path
                    val file = File(item.filePath)
                    // A missing or undeletable file is not counted, but the item is still cleared
                    // from the list and its id is still queued.
                    if (file.exists()) {
                        if (file.delete()) {
                            deletedCount++
                        }
                    }
                }
                // Ids come from all three sources: numeric DownloadManager ids, ids with the file_
                // prefix from the folder scan, and repository ids. All of them are passed to
                // deleteRecord.
                itemsToDelete.add(item.itemId)
            }

            // Cleared before updateUI so the empty state appears at once. Files that were not
            // removed from the Downloads folder come back on the next folder scan.
            downloadsList.clear()

            // Drop the records of the cleared items
            lifecycleScope.launch(Dispatchers.IO) {
                // Repository deletions run on the IO dispatcher after the list has already been
                // cleared on the main thread; each one calls requireContext.
                itemsToDelete.forEach { id ->
                    DownloadRepository.removeRecord(requireContext(), id)
                }
            }

            // Update UI immediately
            updateUI()

            // For example, clearing five items of which three files were actually removed shows "3
            // files deleted".
            showSnackbar("$deletedCount files deleted")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing downloads", e)
            showSnackbar("Failed to clear downloads")
        }
    }

    private fun checkPermissions() {
        val permissions = mutableListOf<String>()

        // On API 33 and above, the three granular media read permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API 33+)
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            // Android 12 and below
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            // From API 29 through 32 only READ_EXTERNAL_STORAGE is requested; below API 29,
            // WRITE_EXTERNAL_STORAGE is added.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        // A detached fragment counts as not granted, so it goes into the request path instead of
        // loading.
        val allGranted = if (isAdded) {
            permissions.all {
                ContextCompat.checkSelfPermission(requireContext(), it) == android.content.pm.PackageManager.PERMISSION_GRANTED
            }
        } else false

        if (allGranted) {
            loadDownloads()
        } else {
            // Both version branches add at least one permission, so this check always passes; it
            // only guards the request path.
            if (permissions.isNotEmpty()) {
                // If the system asks for a rationale for any of the permissions, an explanatory
                // dialog comes before the request; otherwise the request is launched at once.
                val shouldShowRationale = permissions.any { shouldShowRequestPermissionRationale(it) }

                if (shouldShowRationale) {
                    // Show dialog with explanation
                    AlertDialog.Builder(requireContext())
                        .setTitle("Permissions Needed")
                        .setMessage(PermissionsHelper.buildPermissionRationale(permissions))
                        .setPositiveButton("Grant Permissions") { dialog, _ ->
                            dialog.dismiss()
                            // The dialog leads to the same launcher, whose callback loads on full
                            // grant or shows the storage snackbar.
                            permissionLauncher.launch(permissions.toTypedArray())
                        }
                        .setNegativeButton("Not Now") { dialog, _ ->
                            dialog.dismiss()
                            // Declining leaves the list unloaded until a later resume or refresh;
                            // setCancelable(false) forces a choice between the two buttons.
                            showSnackbar("Storage permission required to access downloads")
                        }
                        .setCancelable(false)
                        .show()
                } else {
                    // Directly ask
                    permissionLauncher.launch(permissions.toTypedArray())
                }
            }
        }
    }

    /**
     * Loads downloads from all sources:
     *  - DownloadManager (in-progress + completed via system)
     *  - Downloads folder
     *  - Repository is already loaded separately by startObservingRepository()
     * Each source writes into its own cache; combineAndPublish() merges them.
     */
    private fun loadDownloads(silent: Boolean = false) {
        // Skips loading unless the fragment is added, visible and has a view, so calls made while
        // hidden or during teardown do nothing.
        if (!isAdded || !isVisible || _binding == null) {
            return
        }

        // Don't show the progress bar on a silent refresh
        if (!silent) {
            // Silent refreshes from the receiver and the polling chain leave the spinner and swipe
            // indicator as they are.
            binding.progressBar.visibility = View.VISIBLE
            binding.swipeRefreshLayout.isRefreshing = true
        }

        // Launched on the fragment's lifecycleScope, not the view's, so the main-thread block may
        // run after the view is gone. For that reason it reads _binding, and combineAndPublish
        // checks for a missing view.
        lifecycleScope.launch(Dispatchers.IO) {
            // Completed repository records whose file is gone are dropped first; a failure there
            // does not stop the load.
            runCatching { DownloadRepository.removeMissingFiles(requireContext()) }
            // Both sources are read one after the other on the IO dispatcher, and neither touches
            // downloadsList or the adapter.
            val newManagerItems = loadFromDownloadManager()
            val newFolderItems  = loadFromDownloadsFolderInternal()

            // The caches are assigned on the main thread, the same thread the repository collector
            // uses, so the three caches and downloadsList are only changed from that thread.
            withContext(Dispatchers.Main) {
                managerItemsCache  = newManagerItems
                folderItemsCache   = newFolderItems
                combineAndPublish()
                // The spinner is hidden only when this call showed it; a silent load never touches
                // it.
                if (!silent) {
                    _binding?.let {
                        it.progressBar.visibility = View.GONE
                        it.swipeRefreshLayout.isRefreshing = false
                    }
                }
            }
        }
    }

    /**
     * Queries DownloadManager and maps to DownloadItem list.
     * Does NOT touch downloadsList directly — just returns the list.
     */
    fun loadFromDownloadManager(): List<DownloadItem> {
        // Returns an empty list when there is no manager. On an exception it returns the rows read
        // before the error.
        val items = mutableListOf<DownloadItem>()
        try {
            // Query without a status filter, so all downloads are returned
            val query = DownloadManager.Query()

            val cursor = downloadManager?.query(query) ?: return items

            // use closes the cursor on every path, including the continue and exception paths.
            cursor.use { c ->
                val idIndex       = c.getColumnIndex(DownloadManager.COLUMN_ID)
                val titleIndex    = c.getColumnIndex(DownloadManager.COLUMN_TITLE)
                val statusIndex   = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val uriIndex      = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val bytesIndex    = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val totalIndex    = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val timestampIndex= c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)
                val reasonIndex   = c.getColumnIndex(DownloadManager.COLUMN_REASON)
                val descIndex     = c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)

                // Each row becomes at most one item; the status decides which branch builds it.
                while (c.moveToNext()) {
                    val id               = c.getLong(idIndex)
                    // A row without a title is listed as "Unknown", and that title also gives the
                    // category, so it falls to "file".
                    val title            = c.getString(titleIndex) ?: "Unknown"
                    val status           = c.getInt(statusIndex)
                    val localUri         = c.getString(uriIndex)
                    val bytesDownloaded  = c.getLong(bytesIndex)
                    val totalSize        = c.getLong(totalIndex)
                    val lastModifiedMillis = c.getLong(timestampIndex)
                    val reasonCode       = c.getInt(reasonIndex)
                    val description = if (descIndex >= 0) c.getString(descIndex) else null

                    // Only entries without a description or with the app's own
                    // download description are listed.
                    if (description != null && description != "Downloading via Chromux Browser") {
                        continue
                    }

                    // Only these four statuses produce items; a row with another status, such as
                    // STATUS_PAUSED, is left out of the list.
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            // A successful row with no local URI is skipped.
                            localUri?.let { uriStr ->
                                val uri = uriStr.toUri()
                                // The URI path is used as a filesystem path; if no file exists
                                // there, the row is skipped.
                                val filePath = uri.path ?: ""
                                val file = File(filePath)

                                // A completed download whose file was removed outside the app
                                // drops out of the list on the next load.
                                if (file.exists()) {
                                    // Manager items use the numeric download id as their itemId,
                                    // so they never match the file_ prefixed ids of the folder
                                    // scan.
                                    items.add(DownloadItem(
                                        itemId = id.toString(),
                                        itemName = title,
                                        filePath = file.absolutePath,
                                        sizeBytes = file.length(),
                                        dateAdded = lastModifiedMillis,
                                        mimeType = getFileType(file.name),
                                        state = "completed",
                                        progress = 100,
                                        downloadedBytes = file.length(),
                                        totalBytes = file.length()
                                    ))
                                }
                            }
                        }
                        DownloadManager.STATUS_RUNNING -> {
                            // An empty path makes openDownload refuse the item; rows only open
                            // when completed in any case.
                            val filePath = "" // in progress
                            val downloadedBytes = bytesDownloaded
                            val totalBytesValue = totalSize
                            // Integer percent: 2,500,000 of 10,000,000 bytes gives 25. A total of
                            // zero or less, as for an unknown size, gives 0.
                            val progress = if (totalBytesValue > 0) {
                                (downloadedBytes * 100 / totalBytesValue).toInt()
                            } else 0

                            // The category is taken from the title, since an unfinished download
                            // has no file to name.
                            items.add(DownloadItem(
                                itemId = id.toString(),
                                itemName = title,
                                filePath = filePath,
                                sizeBytes = totalBytesValue,
                                dateAdded = lastModifiedMillis,
                                mimeType = getFileType(title),
                                state = "downloading",
                                progress = progress,
                                downloadedBytes = downloadedBytes,
                                totalBytes = totalBytesValue
                            ))
                        }
                        DownloadManager.STATUS_PENDING -> {
                            // Pending rows show zero progress and zero downloaded bytes, whatever
                            // the cursor reports.
                            items.add(DownloadItem(
                                itemId = id.toString(),
                                itemName = title,
                                filePath = "",
                                sizeBytes = totalSize,
                                dateAdded = lastModifiedMillis,
                                mimeType = getFileType(title),
                                state = "pending",
                                progress = 0,
                                downloadedBytes = 0,
                                totalBytes = totalSize
                            ))
                        }
                        DownloadManager.STATUS_FAILED -> {
                            // The reason column is turned into display text here; codes that
                            // getErrorReason does not map become "Download failed".
                            val errorMsg = getErrorReason(reasonCode)
                            items.add(DownloadItem(
                                itemId = id.toString(),
                                itemName = title,
                                filePath = "",
                                sizeBytes = totalSize,
                                dateAdded = lastModifiedMillis,
                                mimeType = getFileType(title),
                                state = "failed",
                                progress = 0,
                                downloadedBytes = bytesDownloaded,
                                totalBytes = totalSize,
                                errorReason = errorMsg
                            ))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading from DownloadManager", e)
        }
        return items
    }

    /**
     * Scans the files in the Downloads folder.
     * Does NOT write to downloadsList — returns a list for combineAndPublish().
     */
    private fun loadFromDownloadsFolderInternal(): List<DownloadItem> {
        // Scans only the top level of the public Downloads directory; subdirectories and their
        // contents are skipped.
        val items = mutableListOf<DownloadItem>()
        try {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (downloadsDir.exists() && downloadsDir.isDirectory) {
                // listFiles returns null when the directory cannot be read, and the scan then
                // yields nothing.
                val files = downloadsDir.listFiles()
                files?.forEach { file ->
                    if (file.isFile) {
                        // The id comes from the hashCode of the absolute path, so the same path
                        // gives the same id on every scan. If two paths share a hash,
                        // combineAndPublish keeps only the first.
                        items.add(DownloadItem(
                            itemId = "file_${file.absolutePath.hashCode()}",
                            itemName = file.name,
                            filePath = file.absolutePath,
                            sizeBytes = file.length(),
                            dateAdded = file.lastModified(),
                            mimeType = getFileType(file.name),
                            state = "completed"
                        ))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading from Downloads folder", e)
        }
        return items
    }

    /**
     * Maps a [DownloadRecord] from the repository to a [DownloadItem]
     * for adapter display.
     */
    private fun toDownloadItem(record: unnamed.DownloadRecord): DownloadItem {
        // The when covers every DownloadStatus value, so no else branch is needed; a QUEUED record
        // (requeued after a restart) shows as pending. The strings produced are the same ones the
        // view holder's bind switches on.
        val state = when (record.status) {
            unnamed.DownloadStatus.PENDING,
            unnamed.DownloadStatus.QUEUED      -> "pending"
            unnamed.DownloadStatus.DOWNLOADING -> "downloading"
            unnamed.DownloadStatus.PAUSED      -> "paused"
            unnamed.DownloadStatus.COMPLETED   -> "completed"
            unnamed.DownloadStatus.FAILED      -> "failed"
            unnamed.DownloadStatus.CANCELED    -> "canceled"
        }
        // Clamped percent: 1,200 of 1,000 bytes gives 120, which is clamped to 100; a total of 0
        // gives 0 and avoids dividing by zero.
        val progress = when {
            record.totalBytes > 0L ->
                ((record.downloadedBytes * 100) / record.totalBytes).toInt().coerceIn(0, 100)
            else -> 0
        }
        // A null record path becomes an empty string, which openDownload rejects. A total of zero
        // or less becomes a size of 0, while totalBytes keeps the raw value.
        return DownloadItem(
            itemId          = record.id,
            itemName        = record.fileName,
            filePath        = record.destinationPath ?: "",
            sizeBytes       = record.totalBytes.takeIf { it > 0 } ?: 0L,
            dateAdded       = record.lastUpdated,
            mimeType        = getFileType(record.fileName),
            state           = state,
            progress        = progress,
            downloadedBytes = record.downloadedBytes,
            totalBytes      = record.totalBytes,
            errorReason     = if (record.status == unnamed.DownloadStatus.FAILED) "Download failed" else null
        )
    }

    /**
     * Observes the repository so that every status change (PENDING → DOWNLOADING →
     * COMPLETED, FAILED, PAUSED) is reflected in the adapter.
     *
     * Uses [viewLifecycleOwner] so the observation ends together with the view.
     */
    private fun startObservingRepository() {
        // Cancel any previous job before starting a new one.
        repositoryObserveJob?.cancel()
        // Any earlier collector is canceled first, so repeated calls never leave two collectors
        // writing repositoryItems.
        if (!isAdded) return

        // viewLifecycleOwner throws when there is no view, so this must run after onCreateView.
        // The collector runs on the main thread and is canceled with the view.
        repositoryObserveJob = viewLifecycleOwner.lifecycleScope.launch {
            // collect suspends until the job is canceled, and every emission replaces the whole
            // repository source.
            unnamed.DownloadRepository
                .getRecordsFlow(requireContext().applicationContext)
                .collect { records ->
                    mergeRepositoryRecords(records)
                }
        }
    }

    /**
     * Maps the repository records (canceled ones are skipped), stores them
     * and republishes the combined list.
     */
    fun mergeRepositoryRecords(records: List<DownloadRecord>) {
        // Canceled records are dropped, so an item removed locally by CANCEL_DOWNLOAD stays gone
        // once the repository emits the new state.
        repositoryItems = records.mapNotNull { record ->
            when (record.status) {
                DownloadStatus.CANCELED -> null
                else -> toDownloadItem(record)
            }
        }
        // Each emission republishes the list merged with the current manager and folder caches, so
        // nothing needs to be observed again.
        combineAndPublish()
    }

    private fun startProgressUpdates() {
        // No delay is scheduled when there is no view. Each tick checks the list that is currently
        // shown.
        view?.postDelayed({
            if (isAdded) {
                // Only downloading and pending items keep the chain alive; paused or failed items
                // do not.
                val hasActiveDownloads = downloadsList.any {
                    it.state == "downloading" || it.state == "pending"
                }
                // With active items, the tick reloads silently and schedules the next tick 2000 ms
                // later; with none, the chain stops until the next onResume.
                if (hasActiveDownloads) {
                    loadDownloads(silent = true)
                    startProgressUpdates()
                }
            }
        }, 2000)
    }

    private fun getFileType(fileName: String): String {
        // Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf", "backup.tar.gz"
        // gives "gz" and the category "archive", and a name with no dot gives "" and the category
        // "file".
        val ext = fileName.substringAfterLast('.', "").lowercase()
        // These category names are stored in the mimeType field; they choose the row icon and
        // decide whether openDownload uses the in-app player.
        return when (ext) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "ico", "svg", "heic", "heif" -> "image"
            "mp4", "avi", "mov", "mkv", "flv", "wmv", "3gp", "webm", "m4v", "ts" -> "video"
            "mp3", "wav", "ogg", "m4a", "aac", "flac", "wma", "opus" -> "audio"
            "pdf" -> "pdf"
            "doc", "docx", "txt", "rtf", "odt" -> "document"
            "zip", "rar", "7z", "tar", "gz", "bz2", "xz" -> "archive"
            "apk", "xapk" -> "app"
            else -> "file"
        }
    }

    private fun getErrorReason(reasonCode: Int): String {
        // Maps DownloadManager ERROR_ constants to short messages; any other reason code gets
        // "Download failed".
        return when (reasonCode) {
            DownloadManager.ERROR_CANNOT_RESUME -> "Cannot resume download"
            DownloadManager.ERROR_DEVICE_NOT_FOUND -> "Device not found"
            DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "File already exists"
            DownloadManager.ERROR_FILE_ERROR -> "File error"
            DownloadManager.ERROR_HTTP_DATA_ERROR -> "HTTP data error"
            DownloadManager.ERROR_INSUFFICIENT_SPACE -> "Insufficient space"
            DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Too many redirects"
            DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Unhandled HTTP code"
            DownloadManager.ERROR_UNKNOWN -> "Unknown error"
            else -> "Download failed"
        }
    }

    fun openDownload(downloadItem: DownloadItem) {
        try {
            val filePath = downloadItem.filePath
            val type = downloadItem.mimeType

            // In-progress, pending and failed items, and records without a path, have empty paths
            // and stop here.
            if (filePath.isEmpty()) {
                showSnackbar("File path not available")
                return
            }

            // Determine the URI to open
            val fileUri: Uri
            val mimeType: String?

            if (filePath.startsWith("content://")) {
                // A content URI is used as it is; its MIME type comes from the resolver, with
                // application/octet-stream when the resolver reports none.
                fileUri = filePath.toUri()
                mimeType = requireContext().contentResolver.getType(fileUri) ?: "application/octet-stream"
            } else {
                val file = File(filePath)
                if (!file.exists()) {
                    showSnackbar("File not found")
                    return
                }

                // Plain files are wrapped in a URI from the app's FileProvider. FileProvider
                // throws IllegalArgumentException for a file outside its configured roots, and
                // such files fall back to a file URI.
                fileUri = if (isAdded) {
                    try {
                        FileProvider.getUriForFile(
                            requireContext(),
                            "${requireContext().packageName}.fileprovider",
                            file
                        )
                    } catch (e: IllegalArgumentException) {
                        Uri.fromFile(file)
                    }
                } else {
                    return
                }

                // The MIME type for a plain file comes from its extension; an unknown extension
                // gives application/octet-stream.
                val extension = file.extension.lowercase()
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    ?: "application/octet-stream"
            }

            // Handle video/audio/image files with gallery playlist support
            if (type == "video" || type == "audio" || type == "image") {
                // Image, video and audio items open in AdvancedVideoPlayerActivity with a playlist
                // of every listed item of the same category, kept in list order, newest first.
                val isAudio = type == "audio"
                val isImage = type == "image"

                // Get all files of the same type for the playlist
                val idx = downloadsList
                    .filter { it.mimeType == type && it.filePath.isNotEmpty() }
                    .map { item ->
                        val itemUri = if (item.filePath.startsWith("content://")) {
                            // Content URIs go into the playlist unchanged, while plain paths are
                            // converted the same way as the tapped file.
                            item.filePath
                        } else {
                            try {
                                FileProvider.getUriForFile(
                                    requireContext(),
                                    "${requireContext().packageName}.fileprovider",
                                    java.io.File(item.filePath)
                                ).toString()
                            } catch (e: Exception) {
                                // Any failure to build a FileProvider URI for a playlist entry
                                // falls back to a file URI string, so every item of the category
                                // keeps its slot.
                                android.net.Uri.fromFile(java.io.File(item.filePath)).toString()
                            }
                        }
                        itemUri
                    }.toMutableList()

                // Titles use the same filter over the same list, so titles[i] names the entry at
                // playlist_urls[i].
                val titles = downloadsList
                    .filter { it.mimeType == type && it.filePath.isNotEmpty() }
                    .map { it.itemName }.toMutableList()

                // Find the current file index
                val startIndex = downloadsList
                    .filter { it.mimeType == type && it.filePath.isNotEmpty() }
                    .indexOfFirst { it.itemId == downloadItem.itemId }
                    .coerceAtLeast(0)

                // Open in AdvancedVideoPlayerActivity with playlist support
                val intent = Intent(requireContext(), AdvancedVideoPlayerActivity::class.java)
                // video_path carries the tapped file's URI built above, separate from the
                // playlist.
                intent.putExtra("video_path", fileUri.toString())
                intent.putExtra("video_title", downloadItem.itemName)
                // The category is translated into the player's media_type value: audio gives
                // music, image gives photo and video gives video.
                intent.putExtra("media_type", when {
                    isAudio -> "music"
                    isImage -> "photo"
                    else -> "video"
                })
                intent.putStringArrayListExtra("playlist_urls", ArrayList(idx))
                intent.putStringArrayListExtra("playlist_titles", ArrayList(titles))
                // The index of the tapped item among same-category items: if it is the third video
                // listed, start_index is 2. If it is not found, the index is -1, which
                // coerceAtLeast turns into 0.
                intent.putExtra("start_index", startIndex)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)

            } else {
                // For other file types, use system app
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Other categories go to any app that handles ACTION_VIEW for the resolved URI
                    // and MIME type.
                    setDataAndType(fileUri, mimeType)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Devices without a matching viewer get a snackbar instead of a crash.
                    showSnackbar("No app found to open this file type")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error opening download", e)
            // Any other failure, including requireContext on a detached fragment, is logged and
            // shown with the exception message.
            showSnackbar("Failed to open file: ${e.message}")
        }
    }

    private fun showSnackbar(message: String) {
        val v = view
        // Messages are dropped while the fragment is hidden or has no view, for example when a
        // permission callback arrives while another tab is shown.
        if (!isAdded || !isVisible || v == null) return

        Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Inner class, so rows can reach downloadsList, downloadsAdapter and deleteDownload. The
     * downloads parameter is the same list object as downloadsList.
     */
    inner class DownloadsAdapter(
        private val downloads: List<DownloadItem>,
        private val onItemClick: (DownloadItem) -> Unit
    ) : RecyclerView.Adapter<DownloadsAdapter.DownloadViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_download, parent, false)
            return DownloadViewHolder(view)
        }

        override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
            // Binds by position from the shared list, so the list must not change without a
            // matching notify call.
            holder.bind(downloads[position])
        }

        override fun getItemCount(): Int = downloads.size

        inner class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Row views are looked up once per holder and reused for every item it binds.
             */
            private val nameText: TextView = itemView.findViewById(R.id.download_name)
            private val sizeText: TextView = itemView.findViewById(R.id.download_size)
            private val dateText: TextView = itemView.findViewById(R.id.download_date)
            private val typeIcon: ImageView = itemView.findViewById(R.id.download_type_icon)
            private val cardView: MaterialCardView = itemView.findViewById(R.id.download_card)
            private val btnDelete: ImageButton = itemView.findViewById(R.id.btn_delete)

            // Row buttons
            private val buttonRow: LinearLayout  = itemView.findViewById(R.id.button_row)
            private val btnPauseResume: MaterialButton =
                itemView.findViewById(R.id.btn_pause_resume)
            private val btnCancel: MaterialButton =
                itemView.findViewById(R.id.btn_cancel)

            fun bind(downloadItem: DownloadItem) {
                nameText.text = downloadItem.itemName

                // Reset row buttons every bind — RecyclerView reuses views
                buttonRow.visibility = View.GONE
                btnPauseResume.visibility = View.VISIBLE  // reset Resume button to default
                btnCancel.visibility = View.VISIBLE  // reset Cancel button to default
                // Old listeners are cleared, so a recycled row cannot send a service action for
                // the item it showed before.
                btnPauseResume.setOnClickListener(null)
                btnCancel.setOnClickListener(null)

                // Set size and date based on state
                val dlBytes  = downloadItem.downloadedBytes
                val totBytes = downloadItem.totalBytes
                // The five branches match the five states the sources produce; canceled records
                // are dropped in mergeRepositoryRecords and never reach a row.
                when (downloadItem.state) {
                    "completed" -> {
                        sizeText.text = formatFileSize(downloadItem.sizeBytes)
                        dateText.text = formatDate(downloadItem.dateAdded)
                        btnDelete.visibility = View.VISIBLE
                    }
                    "downloading" -> {
                        val progress = downloadItem.progress
                        // For example, progress 25 with 2,500,000 of 10,000,000 bytes reads
                        // "Downloading... 25% (2.4 MB/9.5 MB)".
                        sizeText.text = "Downloading... " +
                                "$progress% (${formatFileSize(dlBytes)}" +
                                "/${formatFileSize(totBytes)})"
                        dateText.text = "In Progress"
                        btnDelete.visibility = View.GONE
                        // Only items with ids starting with rec_ get the button row; system and
                        // folder items show status text only.
                        if (isCustomDownload(downloadItem)) {
                            buttonRow.visibility = View.VISIBLE
                            btnPauseResume.text = "Pause"
                            btnPauseResume.setOnClickListener { sendServiceAction("PAUSE_DOWNLOAD", downloadItem.itemId) }
                            btnCancel.text = "Cancel"
                            btnCancel.setOnClickListener { sendServiceAction("CANCEL_DOWNLOAD", downloadItem.itemId) }
                        }
                    }
                    "paused" -> {
                        // Paused rows show the bytes received so far out of the total, with Resume
                        // sending RESUME_DOWNLOAD and Cancel sending CANCEL_DOWNLOAD.
                        sizeText.text = "Paused - ${formatFileSize(dlBytes)} of ${formatFileSize(totBytes)}"
                        dateText.text = "Paused"
                        btnDelete.visibility = View.GONE
                        if (isCustomDownload(downloadItem)) {
                            buttonRow.visibility = View.VISIBLE
                            btnPauseResume.visibility = View.VISIBLE
                            btnPauseResume.text = "Resume"
                            btnPauseResume.setOnClickListener { sendServiceAction("RESUME_DOWNLOAD", downloadItem.itemId) }
                            btnCancel.text = "Cancel"
                            btnCancel.setOnClickListener { sendServiceAction("CANCEL_DOWNLOAD", downloadItem.itemId) }
                        }
                    }
                    "pending" -> {
                        // Pending rows show only the expected total, and their only button is
                        // Cancel.
                        sizeText.text = "Pending - ${formatFileSize(totBytes)}"
                        dateText.text = "Waiting to start"
                        btnDelete.visibility = View.GONE
                        if (isCustomDownload(downloadItem)) {
                            buttonRow.visibility = View.VISIBLE
                            btnPauseResume.visibility = View.GONE   // no pause for pending
                            btnCancel.text = "Cancel"
                            btnCancel.setOnClickListener { sendServiceAction("CANCEL_DOWNLOAD", downloadItem.itemId) }
                        }
                    }
                    "failed" -> {
                        // Failed rows show the stored reason; the Retry button reuses
                        // RESUME_DOWNLOAD, and Cancel is hidden.
                        val errMsg = downloadItem.errorReason ?: "Unknown error"
                        sizeText.text = "Failed - $errMsg"
                        dateText.text = formatDate(downloadItem.dateAdded)
                        btnDelete.visibility = View.VISIBLE
                        if (isCustomDownload(downloadItem)) {
                            buttonRow.visibility = View.VISIBLE
                            // Show retry instead of pause for failed
                            btnPauseResume.visibility = View.VISIBLE
                            btnPauseResume.text = "Retry"
                            btnPauseResume.setOnClickListener { sendServiceAction("RESUME_DOWNLOAD", downloadItem.itemId) }
                            btnCancel.visibility = View.GONE
                        }
                    }
                }

                // The icon follows the category string from getFileType; anything unmatched gets
                // the generic file icon.
                typeIcon.setImageResource(
                    when (downloadItem.mimeType) {
                        "image"    -> R.drawable.ic_image
                        "video"    -> R.drawable.ic_video
                        "audio"    -> R.drawable.ic_audio
                        "pdf"      -> R.drawable.ic_pdf
                        "document" -> R.drawable.ic_document
                        "archive"  -> R.drawable.ic_archive
                        "app"      -> R.drawable.ic_android
                        else       -> R.drawable.ic_file
                    }
                )

                cardView.setOnClickListener {
                    // Taps on rows that are not completed do nothing; only completed items reach
                    // openDownload.
                    if (downloadItem.state == "completed") onItemClick(downloadItem)
                }
                // The listener is set on every row, but the delete button is shown only for
                // completed and failed items.
                btnDelete.setOnClickListener { showDeleteDialog(downloadItem) }
            }

            // Pause/Resume/Cancel are only offered for records with a "rec_" id,
            // which are handled by DownloadService.
            private fun isCustomDownload(downloadItem: DownloadItem): Boolean =
                downloadItem.itemId.startsWith("rec_")

            /**
             * Optimistically updates [downloadsList] in place so the UI responds
             * immediately, and writes the new status to the repository.
             */
            private fun applyLocalStatus(action: String, recordId: String) {
                // An id no longer in the list does nothing. The local edit lasts until the next
                // combineAndPublish replaces the list from the sources.
                val idx = downloadsList.indexOfFirst { it.itemId == recordId }
                if (idx == -1) return
                val item = downloadsList[idx]
                when (action) {
                    "PAUSE_DOWNLOAD" -> {
                        val updated = item.withStatus("paused")
                        downloadsList[idx] = updated
                        // Only the changed row is rebound; with no item animator it is redrawn in
                        // place.
                        downloadsAdapter.notifyItemChanged(idx)
                        // The repository write runs on the IO dispatcher, and runCatching discards
                        // any failure, so the optimistic UI state stays either way.
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            runCatching {
                                unnamed.DownloadRepository.updateRecord(
                                    requireContext(), recordId,
                                    unnamed.DownloadStatus.PAUSED,
                                    updated.downloadedBytes, updated.totalBytes
                                )
                            }
                        }
                    }
                    "RESUME_DOWNLOAD" -> {
                        val updated = item.withStatus("downloading")
                        downloadsList[idx] = updated
                        downloadsAdapter.notifyItemChanged(idx)
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            runCatching {
                                unnamed.DownloadRepository.updateRecord(
                                    requireContext(), recordId,
                                    unnamed.DownloadStatus.DOWNLOADING,
                                    updated.downloadedBytes, updated.totalBytes
                                )
                            }
                        }
                    }
                    "CANCEL_DOWNLOAD" -> {
                        // Removal shifts later rows up, and notifyItemRemoved tells the adapter
                        // about the same index.
                        downloadsList.removeAt(idx)
                        downloadsAdapter.notifyItemRemoved(idx)
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            runCatching {
                                // The status is written as CANCELED, and mergeRepositoryRecords
                                // drops such records, so the item stays out of later merges.
                                unnamed.DownloadRepository.updateRecord(
                                    requireContext(), recordId,
                                    unnamed.DownloadStatus.CANCELED
                                )
                            }
                        }
                    }
                }
            }

            private fun sendServiceAction(action: String, recordId: String) {
                // Uses the application context, so the service intent does not hold a reference to
                // the activity.
                val ctx = itemView.context.applicationContext
                val intent = Intent(ctx, DownloadService::class.java).apply {
                    this.action = action
                    putExtra("record_id", recordId)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 the service is started with startForegroundService, so the
                    // service must go to the foreground soon after it starts.
                    ContextCompat.startForegroundService(ctx, intent)
                } else {
                    ctx.startService(intent)
                }
                // Immediate UI feedback
                applyLocalStatus(action, recordId)
            }

            private fun formatDate(timestamp: Long): String {
                val date = Date(timestamp)
                // A new formatter is built on each call, using a month-abbreviation, day and year
                // pattern in the device's default locale.
                val format = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                return format.format(date)
            }

            private fun formatFileSize(bytes: Long): String {
                // Binary units, with one decimal place: 1,536 bytes gives "1.5 KB", 512 gives "512
                // B", and a negative size such as -1 also stays in the byte branch as "-1 B".
                val kb = bytes / 1024.0
                val mb = kb / 1024.0
                val gb = mb / 1024.0

                return when {
                    gb >= 1 -> "%.1f GB".format(gb)
                    mb >= 1 -> "%.1f MB".format(mb)
                    kb >= 1 -> "%.1f KB".format(kb)
                    else -> "$bytes B"
                }
            }

            private fun showDeleteDialog(downloadItem: DownloadItem) {
                // The dialog uses the row's context and goes to the fragment's deleteDownload only
                // after confirmation.
                MaterialAlertDialogBuilder(itemView.context)
                    .setTitle("Delete File")
                    .setMessage("Are you sure you want to delete '${downloadItem.itemName}'?")
                    .setPositiveButton("Delete") { _, _ ->
                        deleteDownload(downloadItem)
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }

    private fun deleteDownload(downloadItem: DownloadItem) {
        try {
            // Content URIs count as deleted when at least one row is removed; a SecurityException
            // also counts as deleted, per the existing comment.
            val wasDeleted = if (downloadItem.filePath.startsWith("content://")) {
                // MediaStore content URI
                try {
                    val fileUri = android.net.Uri.parse(downloadItem.filePath)
                    requireContext().contentResolver.delete(fileUri, null, null) > 0
                } catch (e: SecurityException) {
                    // Permission denied for system-managed files - treat as deleted
                    true
                } catch (e: Exception) {
                    Log.e(TAG, "Error deleting content URI", e)
                    // After any other error, only a failed item counts as deleted, so a failed row
                    // can still be removed from the list.
                    downloadItem.state == "failed"
                }
            } else {
                val file = File(downloadItem.filePath)
                if (file.exists()) {
                    // A missing file counts as deleted. A file that cannot be deleted counts only
                    // for failed items. A failed item with an empty path has no existing file, so
                    // it always counts.
                    file.delete() || downloadItem.state == "failed"
                } else true
            }

            if (wasDeleted) {
                // Removes the first element equal to the tapped item from the shared list before
                // updateUI refreshes the adapter.
                downloadsList.remove(downloadItem)

                // Drop the record of the deleted item
                // The repository record is removed by itemId on the IO dispatcher, and a numeric
                // id (a DownloadManager item) is also removed from the system DownloadManager.
                lifecycleScope.launch(Dispatchers.IO, block = removeDownloadFromRepository(downloadItem))

                updateUI()
                showSnackbar("File deleted")
            } else {
                // The row stays when the file could not be removed and the item was not failed.
                showSnackbar("Failed to delete file")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting download", e)
            showSnackbar("Error: ${e.message}")
        }
    }

    /**
     * Combine [folderItemsCache], [repositoryItems] and [managerItemsCache] into the adapter list.
     * Priority: manager items > repository items > folder items.
     * Called whenever a source updates.
     */
    fun combineAndPublish() {
        // There is no visibility check here, so merges still update downloadsList while hidden,
        // and updateUI refreshes the adapter along with it.
        if (!isAdded || _binding == null) return
        // Insertion order is kept so that items with equal dates stay in source order after the
        // stable sort.
        val seen = LinkedHashMap<String, DownloadItem>()
        // Start with filesystem scan — lowest priority
        folderItemsCache.forEach { if (!seen.containsKey(it.itemId)) seen[it.itemId] = it }
        // Repository items
        repositoryItems.forEach { seen[it.itemId] = it }
        // DownloadManager items — highest priority
        managerItemsCache.forEach { seen[it.itemId] = it }
        // Clear plus addAll refills the list the adapter holds, instead of assigning a new list it
        // would not see.
        downloadsList.clear()
        // Sorting by the negated date puts the newest first: dates 300, 100 and 200 come out as
        // 300, 200, 100.
        downloadsList.addAll(seen.values.sortedBy { -it.dateAdded })
        updateUI()
    }

    private fun updateUI() {
        // Skipped without a view; while hidden the adapter is still refreshed, so it always
        // matches the shared list.
        if (!isAdded || _binding == null) return

        // An empty list shows the empty state and hides both the recycler and the clear-all
        // button.
        if (downloadsList.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.btnClearAll.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            binding.btnClearAll.visibility = View.VISIBLE
            // Changes from a full reload are not tracked per row, so the whole adapter is
            // refreshed.
            downloadsAdapter.notifyDataSetChanged()
        }
    }
}
