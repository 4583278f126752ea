/*
 * Runs Android downloads in a foreground service, either handing them to the system
 * DownloadManager or streaming them over OkHttp into a file or content URI. Intents arrive through
 * onStartCommand and are routed by action to start, queue, pause, resume, cancel or delete
 * handlers. At most MAX_CONCURRENT_DOWNLOADS streamed jobs run at once, and extra start intents
 * wait in pendingDownloads. Every finished, failed or cancelled job calls checkQueueAndStartNext,
 * which starts the next queued download and then lets maybeStopService drop the foreground state
 * and stop once nothing is tracked. Progress and status go both to per-download notifications and
 * to DownloadRepository records keyed by recordId.
 */
package com.app.chromux.service

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.app.chromux.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.DownloadRepository
import unnamed.DownloadStatus
import unnamed.AppLog

/**
 * Not bindable. Every caller works through start intents, so all state lives in this instance's
 * maps and is lost when the service stops.
 */
class DownloadService : Service() {

    /**
     * Extra keys and action strings that callers and this service's own PendingIntents use, so
     * both sides must agree on them exactly.
     */
    companion object {
        const val EXTRA_DOWNLOAD_URL = "download_url"
        const val EXTRA_FILE_NAME = "file_name"
        const val EXTRA_MIME_TYPE = "mime_type"
        const val EXTRA_COOKIES = "download_cookies"
        const val EXTRA_USER_AGENT = "download_user_agent"
        const val EXTRA_DOWNLOAD_ID = "download_id"
        const val EXTRA_RECORD_ID = "record_id"

        const val ACTION_START_DOWNLOAD = "START_DOWNLOAD"
        const val ACTION_CANCEL_DOWNLOAD = "CANCEL_DOWNLOAD"
        const val ACTION_PAUSE_DOWNLOAD = "PAUSE_DOWNLOAD"
        const val ACTION_RESUME_DOWNLOAD = "RESUME_DOWNLOAD"
        const val ACTION_DELETE_FILE = "DELETE_FILE"

        /**
         * Id of the shared summary notification that the foreground state uses. Per-download
         * notifications start above it, from DOWNLOAD_NOTIFICATION_OFFSET.
         */
        private const val SUMMARY_NOTIFICATION_ID = 1001
        private const val DOWNLOAD_NOTIFICATION_OFFSET = 2000
        private const val CHANNEL_ID = "chromux_download_channel"
        private const val CHANNEL_NAME = "Download Service"
        private const val TAG = "DownloadService"
        /**
         * A 131072-byte (128 KiB) read buffer, allocated once for each streamed download.
         */
        private const val BUFFER_SIZE = 128 * 1024
        /**
         * The limit is checked only against customJobs.size, so DownloadManager transfers in
         * activeDownloads do not count toward it.
         */
        private const val MAX_CONCURRENT_DOWNLOADS = 3
    }

    /**
     * SupervisorJob keeps one failed download coroutine from cancelling its siblings. onDestroy
     * cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private lateinit var connectivityManager: ConnectivityManager
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Set only after startForeground succeeds. While it is false, updateSummaryNotification posts
     * nothing.
     */
    private var isForegroundService = false

    /**
     * DownloadManager transfers keyed by their system download id. Each entry is removed by the
     * completion receiver or by cancelDownload.
     */
    private val activeDownloads = ConcurrentHashMap<Long, DownloadTracker>()
    /**
     * Streamed jobs keyed by recordId. An entry exists from just before the job starts until its
     * finally block runs, and its size is the concurrency count.
     */
    internal val customJobs = ConcurrentHashMap<String, Job>()
    /**
     * A true value for a recordId makes the streaming loop stop before its next read and mark the
     * record PAUSED. Resume writes false, and cancel removes the entry.
     */
    private val pauseFlags = ConcurrentHashMap<String, Boolean>()
    /** Records whose jobs a lost network paused; onNetworkAvailableTask resumes them. */
    internal val networkPausedIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * One OkHttp client, built on first use by DownloadClientFactory (timeouts, retries, redirects)
     * and shared by all streamed downloads so they reuse its connection pool.
     */
    private val downloadClient: OkHttpClient by lazy(DownloadClientFactory)

    // Queue for downloads waiting for a slot
    private val pendingDownloads = ConcurrentLinkedQueue<Intent>()

    /**
     * Links a DownloadManager id to its record, target file, notification and watcher job, so the
     * receiver and cancelDownload can clean up everything with the id alone.
     */
    data class DownloadTracker(
        val downloadId: Long,
        val recordId: String,
        val fileName: String,
        val destinationPath: String,
        val notificationId: Int,
        val job: Job
    )

    /**
     * Lets onDestroy skip unregisterReceiver when registration never happened.
     */
    private var isReceiverRegistered = false

    /**
     * Handles the system's download-complete broadcast for DownloadManager transfers. Only ids
     * present in activeDownloads are handled, and all others are ignored.
     */
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A missing extra maps to -1, which is treated as no download.
            val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
            if (downloadId == -1L) return
            // Removing the tracker first means a duplicate broadcast or a concurrent
            // cancelDownload finds nothing and returns early. The else branch below puts it back
            // when the transfer is not finished.
            val tracker = activeDownloads.remove(downloadId) ?: return
            tracker.job.cancel()
            val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = manager.query(query)
            // If the system no longer has the row, for example because it was removed, only the
            // tracker is dropped. No record update or notification is made.
            if (!cursor.moveToFirst()) {
                cursor.close()
                maybeStopService()
                return
            }
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // The reason column is read only for failures, and a null reason later falls back to
            // ERROR_UNKNOWN.
            val reason = if (status == DownloadManager.STATUS_FAILED) {
                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
            } else null
            cursor.close()
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    // The reported size prefers the total. For example, total 5000 and bytes 5000
                    // gives 5000, and an unknown total (-1) falls back to bytes-so-far.
                    onDownloadComplete(
                        recordId = tracker.recordId,
                        fileName = tracker.fileName,
                        bytesDownloaded = if (totalBytes > 0) totalBytes else bytesSoFar,
                        destinationPath = tracker.destinationPath,
                        notificationId = tracker.notificationId
                    )
                }
                DownloadManager.STATUS_FAILED -> {
                    val message = translateFailureReason(reason ?: DownloadManager.ERROR_UNKNOWN)
                    onDownloadError(
                        recordId = tracker.recordId,
                        notificationId = tracker.notificationId,
                        errorMessage = message,
                        downloadedBytes = if (bytesSoFar >= 0) bytesSoFar else null,
                        totalBytes = if (totalBytes >= 0) totalBytes else null
                    )
                }
                else -> {
                    // Statuses such as running or paused are not final, so the tracker goes back
                    // into the map to wait for a later broadcast.
                    activeDownloads[downloadId] = tracker
                }
            }
            // Runs for success and failure too, so the service stops once this was the last
            // tracked work.
            maybeStopService()
        }
    }

    /**
     * Sets up the channel before any notification is posted, then registers for completion
     * broadcasts and network changes for the life of the service.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        // On API 33 and above, registration goes through ContextCompat.registerReceiver with
        // RECEIVER_EXPORTED, since the broadcast comes from the system download provider. Older
        // versions use the plain registerReceiver overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppLog.log(this, "DownloadService onCreate Started")
            ContextCompat.registerReceiver(this, downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
        } else {
            val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            registerReceiver(downloadCompleteReceiver, intentFilter)
        }
        isReceiverRegistered = true
        setupNetworkCallback()
    }

    /**
     * Toasts need a Looper thread, and most callers run on IO coroutines, so the toast is posted
     * to the main looper.
     */
    private fun showToast(msg: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_NOT_STICKY means a killed service is not recreated, so the in-memory queue and jobs do
     * not survive a process kill. Unknown or null actions stop the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.log(this, "DownloadService Started: ${intent?.action}")
        when (intent?.action) {
            ACTION_CANCEL_DOWNLOAD -> handleDownloadCancel(intent)
            ACTION_PAUSE_DOWNLOAD -> handlePause(intent)
            ACTION_RESUME_DOWNLOAD -> handleResume(intent)
            ACTION_DELETE_FILE -> handleDelete(intent)
            ACTION_START_DOWNLOAD -> handleDownloadRequest(intent)
            else -> handleDefaultDownload(intent)
        }
        return START_NOT_STICKY
    }

    private fun handleDefaultDownload(intent: Intent?) {
        stopSelf()
    }

    /**
     * A missing URL stops the service. Otherwise the request either waits in the queue, with the
     * whole intent kept for replay, or starts after the service enters the foreground.
     */
    private fun handleDownloadRequest(intent: Intent) {
        val url = intent.getStringExtra(EXTRA_DOWNLOAD_URL)
        val fileName = intent.getStringExtra(EXTRA_FILE_NAME)
        val mimeType = intent.getStringExtra(EXTRA_MIME_TYPE)
        val cookies = intent.getStringExtra(EXTRA_COOKIES)
        val userAgent = intent.getStringExtra(EXTRA_USER_AGENT)
        if (url != null) {
            // The intent itself is queued, so checkQueueAndStartNext can later feed it back
            // through this same method, which checks the limit again.
            if (customJobs.size >= MAX_CONCURRENT_DOWNLOADS) {
                pendingDownloads.add(intent)
                showToast("Download Queued (Limit: $MAX_CONCURRENT_DOWNLOADS)")
            } else {
                ensureForegroundState()
                processDownload(url, fileName, mimeType, cookies, userAgent)
            }
        } else {
            stopSelf()
        }
    }

    /**
     * Pulls a file name from a Content-Disposition header and returns null for blank input, no
     * match, or a decoding error.
     */
    private fun parseContentDispositionFileName(headerValue: String?): String? {
        if (headerValue.isNullOrBlank()) return null
        return try {
            // The RFC 5987 form is tried first. For example, filename*=UTF-8''my%20file.pdf
            // decodes to "my file.pdf". The return inside let exits the whole function.
            val regex1 = Regex("filename\\*\\s*=\\s*(?:UTF-8|utf-8)''([^;\\s]+)")
            regex1.find(headerValue)?.let { return URLDecoder.decode(it.groupValues[1].trim(), "UTF-8") }
            // Plain form, optionally quoted: attachment; filename="report.pdf" gives "report.pdf".
            // A trailing quote or semicolon ends the captured name.
            val regex2 = Regex("filename\\s*=\\s*\"?([^\";]+)\"?", RegexOption.IGNORE_CASE)
            regex2.find(headerValue)?.let { match -> match.groupValues[1].trim() }
        } catch (e: Exception) { null }
    }

    /**
     * A recordId cancels a streamed job. Without one, a DownloadManager id cancels that transfer,
     * and when neither is present every tracked DownloadManager transfer is cancelled.
     */
    private fun handleDownloadCancel(intent: Intent? = null) {
        val recordId = intent?.getStringExtra(EXTRA_RECORD_ID)
        if (recordId != null && recordId.isNotEmpty()) {
            cancelCustomDownload(recordId)
        } else {
            // The keys are copied to a list first because cancelDownload removes entries from the
            // map while it iterates.
            val downloadId = intent?.getLongExtra(EXTRA_DOWNLOAD_ID, -1L) ?: -1L
            if (downloadId != -1L) cancelDownload(downloadId)
            else activeDownloads.keys.toList().forEach { cancelDownload(it) }
        }
    }

    /**
     * Only raises the flag. The running loop notices it before its next read, so a pause can take
     * up to one blocking read to apply.
     */
    private fun handlePause(intent: Intent?) {
        intent?.getStringExtra(EXTRA_RECORD_ID)?.let { pauseFlags[it] = true; networkPausedIds.remove(it) }
    }

    /**
     * Clears the pause flag, refuses when all slots are full, and otherwise restarts the job from
     * the stored record. The restarted job resumes from the bytes already on disk.
     */
    internal fun handleResume(intent: Intent?) {
        intent?.getStringExtra(EXTRA_RECORD_ID)?.let { recordId ->
            pauseFlags[recordId] = false
            // This check happens before the record is loaded, so a refused resume leaves the flag
            // false and the record in whatever state the loop last saved.
            if (customJobs.size >= MAX_CONCURRENT_DOWNLOADS) {
                showToast("Cannot resume: Max downloads reached")
                return
            }
            serviceScope.launch {
                val record = DownloadRepository.getRecord(this@DownloadService, recordId)
                // The final destination path is preferred over the temp path. Resume happens only
                // when the record exists and one of the two paths is non-empty.
                val path = record?.destinationPath ?: record?.tempPath
                if (record != null && !path.isNullOrEmpty()) {
                    ensureForegroundState()
                    // Resume into the stored path
                    val targetFile = File(path)
                    // Uses the same id formula as cancel, delete and network-loss handling, so the
                    // resumed progress replaces the paused notification instead of adding a new
                    // one.
                    val notifId = notificationIdFor(recordId.hashCode().toLong())
                    startCustomDownload(recordId, record.url, targetFile, record.mimeType, record.cookies, record.userAgent, notifId)
                }
            }
        }
    }

    /**
     * The service stops only when DownloadManager transfers, streamed jobs and the queue are all
     * empty. Otherwise the summary count is refreshed.
     */
    private fun maybeStopService() {
        if (activeDownloads.isEmpty() && customJobs.isEmpty() && pendingDownloads.isEmpty()) {
            if (isForegroundService) { stopForegroundSafely(removeNotification = true); isForegroundService = false }
            stopSelf()
        } else updateSummaryNotification()
    }
    /**
     * Handles the Delete action from a cancelled notification. A content URI goes through the
     * ContentResolver and a path goes through File, and any error is swallowed.
     */
    private fun handleDelete(intent: Intent?) {
        intent?.getStringExtra(EXTRA_RECORD_ID)?.let { recordId ->
            serviceScope.launch {
                val record = DownloadRepository.getRecord(this@DownloadService, recordId)
                val path = record?.destinationPath ?: record?.tempPath

                if (!path.isNullOrEmpty()) {
                    try {
                        if (path.startsWith("content://")) {
                            val uri = Uri.parse(path)
                            contentResolver.delete(uri, null, null)
                        } else {
                            val file = File(path)
                            if (file.exists() && file.isFile) file.delete()
                        }
                    } catch (e: Throwable) {
                        // Deletion failures are ignored
                    }

                    // Cancel the "DELETE_FILE" notification
                    val c = NotificationManagerCompat.from(this@DownloadService)
                    // The notification is cleared only when a path was found. With no record or
                    // path, the cancelled notification stays.
                    c.cancel(null, notificationIdFor(recordId.hashCode().toLong()))
                }
            }
        }
    }

    /**
     * Replaces the download's notification with a Canceled message whose Delete button sends
     * ACTION_DELETE_FILE for this record back to the service.
     */
    private fun notifyCanceledWithDelete(recordId: String, fileName: String, path: String, notificationId: Int) {
        // Intent for the DELETE action
        val deleteIntent = Intent(this, DownloadService::class.java).apply {
            action = ACTION_DELETE_FILE
            putExtra(EXTRA_RECORD_ID, recordId)
        }
        // XOR with 0x3000 keeps this request code apart from the pause code recordId.hashCode()
        // and the resume code that uses 0x2000.
        val deletePendingIntent = PendingIntent.getService(
            this,
            recordId.hashCode() xor 0x3000,
            deleteIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setContentTitle("Canceled")
            setContentText(fileName)
            setSmallIcon(android.R.drawable.stat_notify_error)
            setOnlyAlertOnce(true)

            addAction(android.R.drawable.ic_menu_delete, "Delete file", deletePendingIntent)
        }

        val c = NotificationManagerCompat.from(this)
        c.notify(notificationId, notificationBuilder.build())
    }
    /**
     * Posts a Paused notification with a Resume button that sends ACTION_RESUME_DOWNLOAD for the
     * record. The streaming job calls it after the loop exits because of the pause flag.
     */
    private fun notifyPaused(recordId: String, fileName: String, notificationId: Int) {
        val resumeIntent = Intent(this, DownloadService::class.java).apply { action = ACTION_RESUME_DOWNLOAD; putExtra(EXTRA_RECORD_ID, recordId) }
        val resumePendingIntent = PendingIntent.getService(this, recordId.hashCode() xor 0x2000, resumeIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setContentTitle("Paused")
            setContentText(fileName); setSmallIcon(android.R.drawable.stat_sys_download_done)
            setOnlyAlertOnce(true)
            addAction(android.R.drawable.ic_media_play, "Resume", resumePendingIntent)
        }
        val c = NotificationManagerCompat.from(this)
        c.notify(notificationId, notificationBuilder.build())
    }

    /**
     * Starts at most one queued request per call. Each finishing job calls this again, so the
     * queue drains one slot at a time.
     */
    internal fun checkQueueAndStartNext() {
        if (customJobs.size < MAX_CONCURRENT_DOWNLOADS && pendingDownloads.isNotEmpty()) {
            // The replayed intent goes through handleDownloadRequest, which may queue it again if
            // the slot was taken in the meantime.
            pendingDownloads.poll()?.let { handleDownloadRequest(it) }
        }
        maybeStopService()
    }

    /**
     * Cancels a DownloadManager transfer. It drops the tracker, removes the system download, marks
     * the record CANCELED, deletes the local file and clears its notification.
     */
    private fun cancelDownload(downloadId: Long) {
        val tracker = activeDownloads.remove(downloadId) ?: return

        val manager = getSystemService(DOWNLOAD_SERVICE) as? DownloadManager
        // Failures from DownloadManager.remove are ignored so the rest of the cleanup still runs.
        runCatching { manager?.remove(downloadId) }

        // The record update runs asynchronously, so it can finish after the service has already
        // begun stopping.
        serviceScope.launch {
            DownloadRepository.updateRecord(
                this@DownloadService,
                tracker.recordId,
                DownloadStatus.CANCELED
            )
        }
        runCatching {
            val file = File(tracker.destinationPath)
            if (file.exists() && file.isFile) file.delete()
        }

        // Stops the tracker's watcher job. The system transfer itself was already removed above.
        tracker.job.cancel()
        val c = NotificationManagerCompat.from(this)
        c.cancel(null, tracker.notificationId)
        maybeStopService()
    }

    /**
     * Cancels a streamed job, marks its record CANCELED, then offers a Delete action only if
     * partial data still exists at the stored location.
     */
    private fun cancelCustomDownload(recordId: String) {
        pauseFlags.remove(recordId)
        // The map entry is removed before cancelling, so the slot frees at once and the job's own
        // finally block finds nothing left to remove.
        customJobs.remove(recordId)?.also { it.cancel() }
        serviceScope.launch {
            DownloadRepository.updateRecord(this@DownloadService, recordId, DownloadStatus.CANCELED)
            val notifId = notificationIdFor(recordId.hashCode().toLong())
            val record = DownloadRepository.getRecord(this@DownloadService, recordId)
            val targetPath = record?.destinationPath ?: record?.tempPath

            if (record != null && !targetPath.isNullOrEmpty()) {
                // A content URI counts as existing only when a query on it returns at least one
                // row. Null cursors and exceptions count as missing.
                val exists = if (targetPath.startsWith("content://")) {
                    // Check if URI exists
                    try {
                        val uri = Uri.parse(targetPath)
                        contentResolver.query(uri, arrayOf(android.provider.MediaStore.MediaColumns._ID), null, null, null)?.use { cursor ->
                            cursor.moveToFirst() // Returns true if record exists
                        } ?: false
                    } catch (e: Exception) { false }
                } else {
                    // Check if File exists
                    File(targetPath).exists() && File(targetPath).isFile
                }

                // When data remains, the cancelled notification with Delete replaces the progress
                // one, and the queue moves on without clearing it.
                if (exists) {
                    notifyCanceledWithDelete(recordId, record.fileName, targetPath, notifId)
                    checkQueueAndStartNext()
                    return@launch
                }
            }

            // Fallback: If no file was found, shut down notification immediately
            val c = NotificationManagerCompat.from(this@DownloadService)
            c.cancel(null, notifId)
            checkQueueAndStartNext()
        }
    }

    /**
     * Turns DownloadManager ERROR_* reason codes into short messages. Any other code, such as an
     * HTTP status, becomes "Download failed: " followed by the number.
     */
    private fun translateFailureReason(reason: Int): String = when (reason) {
        DownloadManager.ERROR_CANNOT_RESUME -> "Download cannot resume"
        DownloadManager.ERROR_DEVICE_NOT_FOUND -> "Storage device not found"
        DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "File already exists"
        DownloadManager.ERROR_FILE_ERROR -> "File system error"
        DownloadManager.ERROR_HTTP_DATA_ERROR -> "Network data error"
        DownloadManager.ERROR_INSUFFICIENT_SPACE -> "Insufficient storage"
        DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Too many redirects"
        DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Server error"
        DownloadManager.ERROR_UNKNOWN -> "Unknown error"
        else -> "Download failed: $reason"
    }

    /**
     * Hands a new request to processDownloadTask on the IO dispatcher. The service instance is
     * passed so the task can reach its state and helpers.
     */
    private fun processDownload(url: String, fileName: String?, mimeType: String?, cookies: String?, userAgent: String?) {
        serviceScope.launch(Dispatchers.IO) { processDownloadTask(url, fileName, mimeType, cookies, userAgent) }
    }

    /**
     * The completion task runs in the background, and the queue check runs right away without
     * waiting for it.
     */
    private fun onDownloadComplete(recordId: String, fileName: String, bytesDownloaded: Long, destinationPath: String, notificationId: Int) {
        serviceScope.launch { completeDownload(bytesDownloaded, recordId, destinationPath, fileName, notificationId) }
        checkQueueAndStartNext()
    }

    /**
     * Marks the record FAILED when a recordId is given and posts an error notification when a
     * notificationId is given. The queue check and the toast happen in every case.
     */
    internal fun onDownloadError(recordId: String?, notificationId: Int?, errorMessage: String, downloadedBytes: Long? = null, totalBytes: Long? = null) {
        recordId?.let { serviceScope.launch { DownloadRepository.updateRecord(this@DownloadService, it, DownloadStatus.FAILED, downloadedBytes = downloadedBytes, totalBytes = totalBytes) } }
        // No recordId is passed, so this error notification never shows a Retry button.
        val notification = createDownloadErrorNotification(errorMessage, null)
        val c = NotificationManagerCompat.from(this)
        try {
            notificationId?.let { c.notify(it, notification) }
            Log.e(TAG, "Download error: $errorMessage")
        } catch (e: SecurityException) { Log.e(TAG, "Security exception showing error notification", e) }
        checkQueueAndStartNext()
        showToast("Download Failed: $errorMessage")
    }

    /**
     * Maps a DownloadManager id or a recordId hash to a notification id. For example, 5 gives 2005
     * and a hash of -7 gives 1993, because the remainder keeps the sign.
     */
    internal fun notificationIdFor(downloadId: Long): Int = DOWNLOAD_NOTIFICATION_OFFSET + (downloadId % Integer.MAX_VALUE).toInt()

    /**
     * Builds the success notification. Tapping it opens MainActivity, and Open and Share buttons
     * are added only when a shareable URI can be formed.
     */
    internal fun createDownloadCompleteNotification(fileName: String, destinationPath: String, mimeType: String?): Notification {
        val openIntent = Intent(this, MainActivity::class.java)
        val openPendingIntent = PendingIntent.getActivity(this, fileName.hashCode(), openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        notificationBuilder.apply { setContentTitle("Download Complete"); setContentText(fileName); setSmallIcon(android.R.drawable.stat_sys_download_done); setContentIntent(openPendingIntent); setAutoCancel(true); setPriority(Notification.PRIORITY_DEFAULT); setOnlyAlertOnce(true) }

        // Content URIs are used directly. File paths must be exposed through the FileProvider
        // authority "<packageName>.fileprovider", and a path outside its configured roots throws,
        // which gives null here.
        val uri = when {
            destinationPath.startsWith("content://") -> Uri.parse(destinationPath)
            else -> runCatching {
                FileProvider.getUriForFile(this, "$packageName.fileprovider", File(destinationPath))
            }.getOrNull()
        }
        if (uri != null) {
            val safeMime = mimeType?.takeIf { it.isNotBlank() } ?: "*/*"
            val openViewIntent = Intent(Intent.ACTION_VIEW).apply { setDataAndType(uri, safeMime); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK) }
            notificationBuilder.addAction(android.R.drawable.ic_menu_view, "Open", PendingIntent.getActivity(this, destinationPath.hashCode(), openViewIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            val shareIntent = Intent(Intent.ACTION_SEND).apply { type = safeMime; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            // The Open and Share PendingIntents both derive from the path hash, and XOR 0x1000
            // keeps their request codes distinct.
            notificationBuilder.addAction(android.R.drawable.ic_menu_share, "Share", PendingIntent.getActivity(this, destinationPath.hashCode() xor 0x1000, Intent.createChooser(shareIntent, "Share download"), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        }
        return notificationBuilder.build()
    }

    /**
     * Failure notification that auto-cancels on tap. A Retry button, which sends the resume
     * action, appears only when a recordId is passed, as the streaming job's catch block does.
     */
    private fun createDownloadErrorNotification(errorMessage: String, recordId: String? = null): Notification {
        val openIntent = Intent(this, MainActivity::class.java)
        val openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        notificationBuilder.apply { setContentTitle("Download Failed"); setContentText(errorMessage); setSmallIcon(android.R.drawable.stat_notify_error); setContentIntent(openPendingIntent); setAutoCancel(true); setPriority(Notification.PRIORITY_DEFAULT) }
        recordId?.let {
            val retryIntent = Intent(this, DownloadService::class.java).apply { action = ACTION_RESUME_DOWNLOAD; putExtra(EXTRA_RECORD_ID, it) }
            val retryPendingIntent = PendingIntent.getService(this, it.hashCode(), retryIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.addAction(android.R.drawable.ic_menu_rotate, "Retry", retryPendingIntent)
        }
        return notificationBuilder.build()
    }

    /**
     * Ongoing progress notification for a streamed job, with Pause and Cancel buttons that both
     * carry the recordId back to this service.
     */
    private fun notifyProgressWithRecord(notificationId: Int, fileName: String, progress: Int, statusInfo: String, indeterminate: Boolean, recordId: String) {
        val cancelIntent = Intent(this, DownloadService::class.java).apply { action = ACTION_CANCEL_DOWNLOAD; putExtra(EXTRA_RECORD_ID, recordId) }
        // The cancel request code is the notification id and the pause code is the recordId hash,
        // which keeps the two PendingIntents apart.
        val cancelPendingIntent = PendingIntent.getService(this, notificationId, cancelIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val pauseIntent = Intent(this, DownloadService::class.java).apply { action = ACTION_PAUSE_DOWNLOAD; putExtra(EXTRA_RECORD_ID, recordId) }
        val pausePendingIntent = PendingIntent.getService(this, recordId.hashCode(), pauseIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val openIntent = Intent(this, MainActivity::class.java)
        val openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        // Progress is clamped to 0..100, so a value that overshoots because of an inaccurate total
        // still renders.
        notificationBuilder.apply { setContentTitle(fileName); setContentText(statusInfo); setSmallIcon(android.R.drawable.stat_sys_download); setContentIntent(openPendingIntent); setOngoing(true); setOnlyAlertOnce(true); setProgress(100, progress.coerceIn(0, 100), indeterminate); addAction(android.R.drawable.ic_media_pause, "Pause", pausePendingIntent); addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", cancelPendingIntent); setPriority(Notification.PRIORITY_LOW) }
        val c = NotificationManagerCompat.from(this)
        c.notify(notificationId, notificationBuilder.build())
    }

    /**
     * Watches connectivity for the whole service life. Losing a network pauses every running
     * streamed job, and onAvailable hands off to onNetworkAvailableTask.
     */
    @Suppress("MissingPermission")
    private fun setupNetworkCallback() {
        try {
            connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    serviceScope.launch { onNetworkAvailableTask(this@DownloadService) }
                }
                override fun onLost(network: Network) {
                    // Pausing works through the same flag as the Pause button, so the loop saves a
                    // PAUSED record and exits.
                    customJobs.keys.forEach { recordId ->
                        // One the user has paused already stays paused when the network returns
                        if (pauseFlags.put(recordId, true) != true) networkPausedIds += recordId
                        // This passes "Waiting for Network..." as the title and "Network Lost" as
                        // the status, with an indeterminate bar, on the same per-record id the job
                        // uses.
                        notifyProgressWithRecord(notificationIdFor(recordId.hashCode().toLong()), "Waiting for Network...", 0, "Network Lost", true, recordId)
                    }
                }
            }
            // A default NetworkRequest is used, and it carries the default capabilities.
            val networkRequest = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
        } catch (e: Exception) { Log.e(TAG, "Error setting up network callback", e) }
    }

    /**
     * Enters the foreground with the summary notification on the first call and only refreshes it
     * on later calls. It must run before a job starts so the process keeps foreground priority.
     */
    private fun ensureForegroundState() {
        if (!isForegroundService) {
            val notification = createSummaryNotification()
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(SUMMARY_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                } else {
                    startForeground(SUMMARY_NOTIFICATION_ID, notification)
                }
                isForegroundService = true
            } catch (e: Exception) {
                // If entering the foreground fails, the summary is posted as an ordinary
                // notification and the flag stays false, so later summary updates are skipped.
                Log.e(TAG, "Failed to start foreground service", e)
                val c = NotificationManagerCompat.from(this)
                c.notify(SUMMARY_NOTIFICATION_ID, notification)
            }
        } else updateSummaryNotification()
    }

    private fun updateSummaryNotification() {
        // Summary updates apply only while the service is in the foreground, because otherwise the
        // summary id is not the service's notification.
        if (!isForegroundService) return
        val notificationManager = NotificationManagerCompat.from(this)
        try { notificationManager.notify(SUMMARY_NOTIFICATION_ID, createSummaryNotification()) } catch (e: SecurityException) { Log.e(TAG, "Security exception updating summary notification", e) }
    }

    /**
     * The title counts both kinds of active work. For example, 1 gives "1 active download", 2
     * gives "2 active downloads", and 0 falls back to a generic title.
     */
    private fun createSummaryNotification(): Notification {
        val totalActive = activeDownloads.size + customJobs.size
        val title = if (totalActive > 0) "$totalActive active download${if (totalActive > 1) "s" else ""}" else "Chromux downloads"
        val text = "Managing background downloads"
        val openIntent = Intent(this, MainActivity::class.java)
        val openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        notificationBuilder.apply { setContentTitle(title); setContentText(text); setSmallIcon(android.R.drawable.stat_sys_download); setContentIntent(openPendingIntent); setOngoing(true); setOnlyAlertOnce(true); setPriority(Notification.PRIORITY_LOW) }
        return notificationBuilder.build()
    }

    private fun notifyProgress(notificationId: Int, downloadId: Long, fileName: String, progress: Int, contentText: String, indeterminate: Boolean) {
        val cancelIntent = Intent(this, DownloadService::class.java).apply { action = ACTION_CANCEL_DOWNLOAD; putExtra(EXTRA_DOWNLOAD_ID, downloadId) }
        val cancelPendingIntent = PendingIntent.getService(this, notificationId, cancelIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = createProgressNotification(fileName, progress, contentText, indeterminate, cancelPendingIntent)
        val c = NotificationManagerCompat.from(this)
        try { c.notify(notificationId, notification) } catch (e: SecurityException) { Log.e(TAG, "Security exception updating notification", e) }
    }

    private fun createProgressNotification(fileName: String, progress: Int, contentText: String, indeterminate: Boolean, cancelIntent: PendingIntent): Notification {
        val openIntent = Intent(this, MainActivity::class.java)
        val openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setContentTitle(contentText); setContentText(fileName)
            setSmallIcon(android.R.drawable.stat_sys_download)
            setContentIntent(openPendingIntent)
            setOngoing(true)
            setProgress(100, progress.coerceIn(0, 100), indeterminate)
            setOnlyAlertOnce(true)
            addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", cancelIntent)
            setPriority(Notification.PRIORITY_LOW)
        }.build()
    }

    /**
     * Notification channels exist only from API 26, so older versions skip creating the channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * A value must be strictly above 60 to switch format. For example, 125 gives "2m 5s" and 60
     * stays "60s".
     */
    private fun formatDuration(seconds: Long): String {
        return if (seconds > 60) {
            val m = seconds / 60
            val s = seconds % 60
            "${m}m ${s}s"
        } else {
            "${seconds}s"
        }
    }
    /**
     * For example, 2097152 gives "2.0 MB/s" and 512000 gives "500 KB/s". Exactly 1048576 is not
     * above the threshold and gives "1024 KB/s".
     */
    private fun formatSpeed(bytesPerSecond: Long): String = when { bytesPerSecond > 1048576L -> "%.1f MB/s".format(bytesPerSecond / 1048576.0); else -> "%d KB/s".format(bytesPerSecond / 1024) }
    /**
     * Streams one record's URL into a file or content URI, resuming from any bytes already there.
     * It keeps the record, the notification and the concurrency slot in step.
     */
    internal fun startCustomDownload(recordId: String, url: String, target: File, mime: String?, cookies: String?, userAgent: String?, notificationId: Int) {
        // The job is created LAZY and started only after it is stored in customJobs. This way its
        // finally block's remove always comes after the insert and never leaves a stale slot.
        val job = serviceScope.launch(start = CoroutineStart.LAZY) {
            // Make target mutable so we can replace it with a better name or a fallback location.
            var target: File = target
            // A content URI is detected from the path text. For such targets, file renaming and
            // media scanning are skipped.
            var isContentUri = target.path.startsWith("content:")
            // java.io.File folds the "//" of "content://authority/..." into one slash, which
            // loses the authority, so the URI is rebuilt with it.
            var contentUri = if (isContentUri) Uri.parse(target.path.replaceFirst("content:/", "content://")) else null
            // What the record and the notifications keep: the URI itself for content targets.
            fun savedPath() = if (isContentUri) contentUri.toString() else target.path
            // MIME type shown in the completion notification; updated when the file is renamed
            var successMimeType: String? = mime
            // The resume offset is measured from existing data. totalBytes stays -1 until the
            // response tells the real size.
            var downloadedBytes = 0L
            var totalBytes = -1L
            var paused = false
            var openResponse: okhttp3.Response? = null

            try {
                val client = downloadClient

                // Resume from whatever is already stored at the target
                try {
                    if (!isContentUri || contentUri == null) {
                        // File.length() returns 0 for a missing file, so a fresh target starts at
                        // offset 0.
                        downloadedBytes = target.length().coerceAtLeast(0L)
                    } else {
                        contentResolver.openFileDescriptor(contentUri, "r")?.use { descriptor ->
                            downloadedBytes = descriptor.statSize.coerceAtLeast(0L)
                        }
                    }
                } catch (e: java.io.FileNotFoundException) {
                    // A MediaStore or document entry just created has no file before its first
                    // write: nothing is stored yet, so the download starts at 0 into that URI.
                    downloadedBytes = 0L
                } catch (e: Exception) {
                    // Fall back to the public Downloads folder
                    target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), target.name)
                    isContentUri = false
                    // After moving to the public Downloads folder, any file already there with
                    // that name sets the resume offset, and the record is pointed at the new
                    // location.
                    downloadedBytes = if (target.exists()) target.length() else 0L
                    DownloadRepository.updateRecord(this@DownloadService, recordId, DownloadStatus.DOWNLOADING, destinationPath = target.absolutePath, tempPath = target.absolutePath)
                    contentUri = null
                }

                // The browser's User-Agent and cookies are passed along when present, so servers
                // that need the page session still serve the file.
                val requestBuilder = Request.Builder().url(url)
                if (!userAgent.isNullOrBlank()) requestBuilder.header("User-Agent", userAgent)
                if (!cookies.isNullOrBlank()) requestBuilder.header("Cookie", cookies)

                // A resume asks for the rest of the file. For example, 500 stored bytes sends
                // "bytes=500-".
                if (downloadedBytes > 0) {
                    requestBuilder.header("Range", "bytes=$downloadedBytes-")
                }

                notifyProgressWithRecord(notificationId, if (isContentUri) "Download" else target.name, 0, "Starting...", true, recordId)

                // A blocking call, which is acceptable because the job runs on the IO dispatcher.
                val response = client.newCall(requestBuilder.build()).execute()
                openResponse = response
                // Cancelling the job does not interrupt the blocking call: a download cancelled
                // while it waited for the server stops here, leaving its CANCELED record as it is.
                if (!isActive) { response.close(); return@launch }

                // Non-2xx responses throw, so the outer catch marks the record FAILED and shows an
                // error notification such as "HTTP 404" with Retry.
                if (!response.isSuccessful || response.body == null) {
                    response.close()
                    throw IllegalStateException("HTTP ${response.code}")
                }

                // A server that ignores Range sends the whole body, so the stored data is
                // rewritten from the start.
                val restart = downloadedBytes > 0 && response.code != java.net.HttpURLConnection.HTTP_PARTIAL
                if (restart) downloadedBytes = 0L

                // A fresh file whose extension is generic or missing is renamed using the server's headers.
                if (downloadedBytes == 0L && !isContentUri) {
                    // Parameters are cut off the Content-Type. For example, "application/pdf;
                    // charset=binary" becomes "application/pdf".
                    val incomingMime: String? = response.header("Content-Type")
                    val mimeType: String? = incomingMime?.substringBefore(";")?.trim()

                    val disposition = response.header("Content-Disposition").orEmpty()

                    val cur = target.name
                    val ext = cur.substringAfterLast('.', "").lowercase(Locale.ROOT)

                    // Renaming is tried only for fresh file targets whose extension is bin,
                    // download, partial, or missing.
                    if (setOf("bin", "download", "partial", "").contains(ext)) {
                        // 1) Prefer Content-Disposition filename (supports filename* UTF-8)
                        val dispositionName: String? = parseContentDispositionFileName(disposition)

                        // A disposition name is used only if it contains a dot. Otherwise the
                        // extension comes from the MIME type.
                        val newName: String? = if (dispositionName != null && dispositionName.isNotBlank() && dispositionName.contains('.')) {
                            // Replace characters that are not allowed in file names
                            Regex("[/\\\\\\\\:*?\\\"<>|\\r\\n\\t]").replace(dispositionName, "_").trim()
                        } else {
                            // 2) Otherwise derive from the MIME type
                            val ext2 = if (!mimeType.isNullOrBlank() &&
                                mimeType != "application/octet-stream" &&
                                mimeType != "binary/octet-stream") {
                                // Generic octet-stream types are skipped above, and for
                                // "application/pdf" MimeTypeMap gives "pdf".
                                MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                            } else null

                            if (!ext2.isNullOrBlank()) {
                                // The old extension is replaced or one is appended. For example,
                                // "file.bin" becomes "file.pdf" and "report" becomes "report.pdf".
                                val base = if (cur.contains('.')) cur.substringBeforeLast('.') else cur
                                "$base.$ext2"
                            } else null
                        }

                        // Apply rename if we computed something and it actually changes the name
                        if (!newName.isNullOrBlank() && newName != cur && !File(target.parentFile, newName).exists()) {
                            // The renameTo result is not checked, and target moves to the new name
                            // either way, so later writes create the file under that name.
                            val oldFile = target
                            val candidate = File(oldFile.parentFile, newName)
                            if (oldFile.exists()) {
                                oldFile.renameTo(candidate)
                            }
                            target = candidate
                            // The completion notification and the saved record use the server's
                            // MIME type, falling back to the caller's type.
                            successMimeType = mimeType ?: mime
                            val record = DownloadRepository.getRecord(this@DownloadService, recordId)
                            if (record != null) {
                                DownloadRepository.saveRecord(
                                    this@DownloadService,
                                    record.copy(
                                        fileName = newName,
                                        mimeType = successMimeType ?: record.mimeType,
                                        destinationPath = candidate.absolutePath,
                                        tempPath = candidate.absolutePath
                                    )
                                )
                            }
                        }
                    }
                }

                // --- Calculate total bytes ---
                val contentRange = response.header("Content-Range")
                // Content-Range gives the full size. For example, "bytes 500-999/1000" gives 1000.
                // Otherwise the body length is added to the resume offset, so 500 plus 500 gives
                // 1000.
                totalBytes = if (contentRange != null && contentRange.contains("/")) {
                    contentRange.substringAfterLast("/").toLongOrNull() ?: -1L
                } else if (response.body != null && response.body!!.contentLength() >= 0) {
                    response.body!!.contentLength() + downloadedBytes
                } else {
                    -1L
                }

                // The record is marked active and DOWNLOADING with its final path before any bytes
                // are written.
                DownloadRepository.updateRecord(this@DownloadService, recordId, DownloadStatus.DOWNLOADING, downloadedBytes = downloadedBytes, totalBytes = totalBytes, destinationPath = savedPath(), tempPath = savedPath())

                val outputStream = try {
                    if (isContentUri && contentUri != null) {
                        // "wa" opens the content URI for appending, so resumed bytes follow the
                        // existing data. "wt" truncates it when the download restarts.
                        contentResolver.openOutputStream(contentUri, if (restart) "wt" else "wa")
                            ?: throw IOException("Failed to open output stream for URI")
                    } else {
                        // Append mode keeps the bytes already counted in downloadedBytes.
                        target.parentFile?.mkdirs()
                        FileOutputStream(target, !restart)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to open stream for ${target.path}, attempting fallback", e)
                    // First fallback: the same name in the public Downloads folder, with the
                    // record updated so resume and delete follow the file.
                    target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), target.name)
                    isContentUri = false
                    target.parentFile?.mkdirs()
                    DownloadRepository.updateRecord(this@DownloadService, recordId, DownloadStatus.DOWNLOADING, destinationPath = target.absolutePath, tempPath = target.absolutePath)
                    try {
                        FileOutputStream(target, true)
                    } catch (e2: Exception) {
                        Log.e(TAG, "Failed to open public fallback stream, attempting private app storage fallback", e2)
                        // Second fallback: the app's own external files Downloads folder. If this
                        // also throws, the outer catch marks the download failed.
                        target = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), target.name)
                        DownloadRepository.updateRecord(this@DownloadService, recordId, DownloadStatus.DOWNLOADING, destinationPath = target.absolutePath, tempPath = target.absolutePath)
                        FileOutputStream(target, true)
                    }
                }

                // use closes both streams on every exit, including pause, end of stream and
                // exceptions.
                outputStream.use { out ->
                    response.body!!.byteStream().use { inputStream ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        var read: Int
                        var lastUpdateTime = System.currentTimeMillis()
                        var lastBytes = downloadedBytes
                        var lastSpeedTime = System.currentTimeMillis()
                        var info = ""

                        while (true) {
                            // A cancelled job stops writing (use closes both streams) and does not
                            // mark the record completed.
                            if (!isActive) return@launch
                            // The pause check comes before each read, so progress saved at pause
                            // time matches what was written.
                            if (pauseFlags[recordId] == true) {
                                DownloadRepository.updateRecord(
                                    this@DownloadService,
                                    recordId,
                                    DownloadStatus.PAUSED,
                                    downloadedBytes = downloadedBytes,
                                    totalBytes = totalBytes
                                )
                                paused = true
                                break
                            }
                            // Returns -1 at end of stream, which means the response body was fully
                            // read.
                            read = inputStream.read(buffer)
                            if (read == -1) {
                                break
                            }

                            out.write(buffer, 0, read)
                            downloadedBytes += read.toLong()

                            val nowTime = System.currentTimeMillis()
                            // Notification and record updates are limited to about once per
                            // second, no matter how many chunks arrive.
                            if (nowTime - lastUpdateTime > 1000) {
                                // For example, 250 of 1000 bytes gives 25. With an unknown total
                                // the bar shows 0.
                                val p = if (totalBytes > 0) (downloadedBytes * 100 / totalBytes).toInt() else 0
                                val elapsed = nowTime - lastSpeedTime
                                if (elapsed > 0) {
                                    // Bytes since the last update, scaled to per second. For
                                    // example, 3145728 bytes over 1500 ms gives 2097152, shown as
                                    // "2.0 MB/s".
                                    val speed = (downloadedBytes - lastBytes) * 1000 / elapsed
                                    info = formatSpeed(speed)
                                    if (totalBytes > 0 && speed > 0) {
                                        // Seconds remaining are the bytes left divided by the
                                        // current speed, appended after a bullet.
                                        info = info + " \u2022 " + formatDuration((totalBytes - downloadedBytes) / speed)
                                    }
                                }
                                lastBytes = downloadedBytes
                                DownloadRepository.updateRecord(this@DownloadService, recordId, DownloadStatus.DOWNLOADING, downloadedBytes = downloadedBytes, totalBytes = totalBytes)
                                val displayPath = if (isContentUri) "Downloading..." else target.name
                                notifyProgressWithRecord(notificationId, displayPath, p, info, false, recordId)
                                lastUpdateTime = nowTime
                                lastSpeedTime = nowTime
                            }
                        }
                    }
                }

                // A pause leaves the record PAUSED as saved inside the loop. Only a natural end of
                // stream marks the download complete.
                if (paused) {
                    notifyPaused(recordId, if (isContentUri) "Download Paused" else target.name, notificationId)
                } else {
                    // At completion, totalBytes is set to the bytes actually received, so a wrong
                    // or unknown size from the server is overwritten.
                    DownloadRepository.updateRecord(
                        this@DownloadService,
                        recordId,
                        DownloadStatus.COMPLETED,
                        downloadedBytes = downloadedBytes,
                        totalBytes = downloadedBytes,
                        destinationPath = savedPath()
                    )

                    // Only file paths are passed to scanMediaFile, and any error there leaves the
                    // completed status as it is.
                    try {
                        val path = target.path
                        if (!path.startsWith("content://")) {
                            DownloadRepository.scanMediaFile(applicationContext, File(path))
                        }
                    } catch (e: Exception) {
                        // A failed media scan does not fail the download
                    }

                    val displayPath = if (isContentUri) "Download Complete" else target.name

                    // The same notification id is used, so the success notification replaces the
                    // progress one.
                    val notification = createDownloadCompleteNotification(displayPath, savedPath(), successMimeType)
                    val c = NotificationManagerCompat.from(this@DownloadService)
                    c.notify(notificationId, notification)
                }

            } catch (e: Exception) {
                // Any exception from the request, the stream or the fallbacks ends here, which
                // marks the record FAILED and shows Retry.
                Log.e(TAG, "Download failed: ${e.message}", e)
                DownloadRepository.updateRecord(this@DownloadService, recordId, DownloadStatus.FAILED)
                val notification = createDownloadErrorNotification(e.message ?: "Download failed", recordId)
                val c = NotificationManagerCompat.from(this@DownloadService)
                c.notify(notificationId, notification)
            } finally {
                // Runs after pause, success and failure alike. It frees the slot, refreshes the
                // count and may start a queued download or stop the service.
                openResponse?.close()
                customJobs.remove(recordId)
                updateSummaryNotification()
                checkQueueAndStartNext()
            }
        }

        // Registered before start. See the LAZY note above.
        customJobs[recordId] = job
        job.start()
        updateSummaryNotification()
    }
    /**
     * From API 24, STOP_FOREGROUND_REMOVE drops the notification and STOP_FOREGROUND_DETACH leaves
     * it shown. Older versions use the deprecated Boolean overload.
     */
    private fun stopForegroundSafely(removeNotification: Boolean) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(if (removeNotification) STOP_FOREGROUND_REMOVE else STOP_FOREGROUND_DETACH) else @Suppress("DEPRECATION") stopForeground(removeNotification) }

    /**
     * Cancels all coroutines and tracker jobs, then unregisters the broadcast receiver and the
     * network callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        serviceScope.cancel()
        activeDownloads.values.forEach { it.job.cancel() }
        activeDownloads.clear()
        if (isReceiverRegistered) {
            runCatching { unregisterReceiver(downloadCompleteReceiver) }
            isReceiverRegistered = false
        }
        // The callback is non-null only when its object was created after connectivityManager was
        // assigned, so the lateinit field is set here. Errors while unregistering are logged.
        if (networkCallback != null) { try { connectivityManager.unregisterNetworkCallback(networkCallback!!) } catch (e: Throwable) { Log.e(TAG, "Error unregistering network callback", e) } }
    }
}
