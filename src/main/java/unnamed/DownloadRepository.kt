/*
 * Keeps the list of download records, stored in a Room database, with an older SharedPreferences
 * JSON list used as a one-time import source and as a fallback when Room cannot be read. All reads
 * go through loadRecords, which fills an in-memory map once and then hands back that same map.
 * Mutating methods take the mutex, change the map and pass it to persistRecords, which writes it
 * to Room and pushes a newest-first list into the state flow. getDatabase builds the database
 * lazily and starts background jobs that import legacy JSON and requeue unfinished downloads.
 * chooseDestination picks where a new download is written.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import androidx.documentfile.provider.DocumentFile
import androidx.room.Room

import com.app.chromux.download.DownloadDao
import com.app.chromux.download.DownloadDatabase
import com.app.chromux.download.DownloadEntity
import com.app.chromux.service.DownloadService

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray

object DownloadRepository {
    /**
     * Serializes read-modify-write on the cache. loadRecords and persistRecords never lock it
     * themselves, so callers wrap them in withLock. Mutex is not reentrant, so calling a locking
     * method from inside a locked block would suspend forever.
     */
    private val mutex = Mutex()
    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the other. The IO
     * dispatcher runs the blocking database work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Newest-first snapshot of the records, reassigned whenever the cache is loaded, migrated or
     * persisted.
     */
    private val recordsFlow = kotlinx.coroutines.flow.MutableStateFlow<List<DownloadRecord>>(emptyList())
    /**
     * Null until the first loadRecords. After that the same map object is returned and mutated by
     * callers, and persistRecords replaces it with the map it is given.
     */
    @Volatile
    private var cache: MutableMap<String, DownloadRecord>? = null
    /**
     * Built at most once per assignment. Volatile makes the assigned instance visible to other
     * threads.
     */
    @Volatile
    private var database: DownloadDatabase? = null

    /**
     * Destructive migration means a schema version change drops existing rows instead of failing
     * to open. The two background jobs are launched only on the call that builds the instance.
     */
    fun getDatabase(context: Context): DownloadDatabase {
        return database ?: Room.databaseBuilder(
            context.applicationContext,
            DownloadDatabase::class.java,
            "chromux_downloads.db"
        ).fallbackToDestructiveMigration().build().also { database = it }
            .also {
                // Runs under the mutex, so it cannot interleave with locked record operations.
                scope.launch {
                    migrateLegacyRecords(context, it.downloadDao())
                }

                // Rows left DOWNLOADING or PENDING are rewritten as QUEUED. This job runs under
                // the mutex and applies the same status to an already loaded cache.
                scope.launch {
                    mutex.withLock {
                    val activeIds = it.downloadDao().getAll().asSequence().filter { e ->
                        e.status == DownloadStatus.DOWNLOADING.name || e.status == DownloadStatus.PENDING.name
                    }.map { e -> e.id }.toList()

                    // Each row is re-read by id before writing, so the copy keeps the row's
                    // current fields and changes only the status.
                    activeIds.forEach { id ->
                        it.downloadDao().getById(id)?.let { entity ->
                            it.downloadDao().upsert(entity.copy(status = DownloadStatus.QUEUED.name))
                        }
                    }
                    cache?.let { map ->
                        activeIds.forEach { id -> map[id]?.let { r -> map[id] = r.copy(status = DownloadStatus.QUEUED) } }
                        recordsFlow.value = map.values.sortedByDescending { r -> r.lastUpdated }
                    }
                    }
                }
            }
    }

    /**
     * Status is stored as the enum name string.
     */
    fun toEntity(r: DownloadRecord) = DownloadEntity(
        id = r.id, url = r.url, fileName = r.fileName, mimeType = r.mimeType,
        destinationPath = r.destinationPath, tempPath = r.tempPath, status = r.status.name,
        downloadedBytes = r.downloadedBytes, totalBytes = r.totalBytes,
        supportsResume = r.supportsResume, lastUpdated = r.lastUpdated,
        cookies = r.cookies, userAgent = r.userAgent
    )

    /**
     * An unknown or renamed status string becomes PENDING instead of throwing.
     */
    fun toRecord(e: DownloadEntity) = DownloadRecord(
        id = e.id, url = e.url, fileName = e.fileName, mimeType = e.mimeType,
        destinationPath = e.destinationPath, tempPath = e.tempPath,
        status = runCatching { DownloadStatus.valueOf(e.status) }.getOrDefault(DownloadStatus.PENDING),
        downloadedBytes = e.downloadedBytes, totalBytes = e.totalBytes,
        supportsResume = e.supportsResume, lastUpdated = e.lastUpdated,
        cookies = e.cookies, userAgent = e.userAgent
    )

    /**
     * The completion callback is ignored, so the scan is fire-and-forget.
     */
    fun scanMediaFile(context: Context, file: File) {
        try {
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null) { _, _ -> }
        } catch (_: Exception) {
            // Media scanning is best effort
        }
    }

    /**
     * Returns a pair of the location string and a display label. The tries run in order: a
     * user-chosen document tree, then MediaStore on Q and later, then a plain file in a public
     * directory.
     */
    fun chooseDestination(context: DownloadService, fileName: String, mimeType: String): Pair<String, String> {
        try {
            val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val customTreeUri = prefs.getString("download_tree_uri", null)
            if (!customTreeUri.isNullOrEmpty()) {
                val treeUri = Uri.parse(customTreeUri)
                // The stored value is a tree URI. It is turned into a document URI for the tree's
                // root before being wrapped.
                val root = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri))
                val dir = DocumentFile.fromTreeUri(context, root)
                if (dir != null && dir.canWrite()) {
                    var finalName = sanitizeFileName(fileName)
                    val ext = if (finalName.contains('.')) finalName.substringAfterLast('.') else ""
                    val base = if (finalName.contains('.')) finalName.substringBeforeLast('.') else finalName
                    var counter = 0

                    // Appends a counter before the last extension until the name is free. If
                    // "report.pdf" and "report (1).pdf" exist, the result is "report (2).pdf".
                    // "archive.tar.gz" splits into base "archive.tar" and ext "gz", giving
                    // "archive.tar (1).gz".
                    while (dir.findFile(finalName) != null) {
                        counter++
                        finalName = if (ext.isNotEmpty()) "$base ($counter).$ext" else "$base ($counter)"
                    }
                    // If creating the file with the given MIME type yields null, it retries once
                    // as a generic binary type.
                    val newFile = dir.createFile(mimeType, finalName) ?: dir.createFile("application/octet-stream", finalName)

                    if (newFile != null) {
                        // The label carries a "Custom: " prefix before the final, de-duplicated
                        // name.
                        return Pair(newFile.uri.toString(), "Custom: $finalName")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception here, including a malformed stored URI, drops through to the
            // MediaStore and file strategies.
            Log.e("DownloadRepository", "Custom download location failed, falling back", e)
        }

        // RELATIVE_PATH in MediaStore is available from Q onward, so older versions skip straight
        // to the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, sanitizeFileName(fileName))
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    // The subfolder is chosen by MIME prefix. For example, "video/mp4" goes under
                    // Movies and "application/zip" under Download.
                    val relativePath = when {
                        mimeType.startsWith("audio/") -> "${Environment.DIRECTORY_MUSIC}/Chromux"
                        mimeType.startsWith("video/") -> "${Environment.DIRECTORY_MOVIES}/Chromux"
                        mimeType.startsWith("image/") -> "${Environment.DIRECTORY_PICTURES}/Chromux"
                        else -> "${Environment.DIRECTORY_DOWNLOADS}/Chromux"
                    }
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                }
                // The collection uses the same prefix test, so the relative path always matches
                // the collection's top-level directory.
                val collectionUri = when {
                    mimeType.startsWith("audio/") -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    mimeType.startsWith("video/") -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    mimeType.startsWith("image/") -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
                }
                // The label is the unsanitized fileName, unlike the DISPLAY_NAME inserted above.
                context.contentResolver.insert(collectionUri, contentValues)?.let { uri ->
                    return Pair(uri.toString(), fileName)
                }
            } catch (e: Exception) {
                Log.e("DownloadRepository", "MediaStore insert failed, falling back to legacy file API", e)
            }
        }

        // Reached below Q, or when the insert returned null or threw. It uses the same
        // MIME-to-directory mapping.
        val relativePath = when {
            mimeType.startsWith("audio/") -> "${Environment.DIRECTORY_MUSIC}/Chromux"
            mimeType.startsWith("video/") -> "${Environment.DIRECTORY_MOVIES}/Chromux"
            mimeType.startsWith("image/") -> "${Environment.DIRECTORY_PICTURES}/Chromux"
            else -> "${Environment.DIRECTORY_DOWNLOADS}/Chromux"
        }
        val sanitizedName = sanitizeFileName(fileName)
        val pathSegments = relativePath.split("/")
        // The first path segment selects the public directory, and the rest becomes a subdirectory
        // under it.
        val baseDir = Environment.getExternalStoragePublicDirectory(pathSegments.firstOrNull() ?: Environment.DIRECTORY_DOWNLOADS)
        val targetDir = if (pathSegments.size > 1) File(baseDir, pathSegments.drop(1).joinToString("/")) else baseDir
        // Creates the app subfolder on first use.
        if (!targetDir.exists()) targetDir.mkdirs()
        // No name de-duplication happens here. Both elements of the pair are the absolute path.
        return File(targetDir, sanitizedName).also { scanMediaFile(context, it) }.let { Pair(it.absolutePath, it.absolutePath) }
    }

    fun sanitizeFileName(name: String): String {
        // Control characters become spaces and path-reserved characters become underscores. For
        // example, "a/b:c?.txt\n" becomes "a_b_c_.txt". A blank result becomes download_ followed
        // by the current millis.
        return name.replace(Regex("[\\n\\r\\t]"), " ").replace(Regex("[/\\\\:*?\"<>|]"), "_").trim().ifBlank { "download_${System.currentTimeMillis()}" }
    }

    /**
     * id, url and fileName are required. getString throws if one is missing, which aborts the
     * whole parse. Other fields fall back to defaults: a generic MIME type, totalBytes -1,
     * supportsResume true and lastUpdated now. Empty cookies and userAgent become null.
     */
    fun parseRecords(array: JSONArray): ArrayList<DownloadRecord> {
        val records = ArrayList<DownloadRecord>()
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            records.add(
                DownloadRecord(
                    id = item.getString("id"), url = item.getString("url"), fileName = item.getString("fileName"),
                    mimeType = item.optString("mimeType", "application/octet-stream"),
                    destinationPath = if (item.isNull("destinationPath")) null else item.optString("destinationPath"),
                    tempPath = if (item.isNull("tempPath")) null else item.optString("tempPath"),
                    status = runCatching { DownloadStatus.valueOf(item.getString("status")) }.getOrDefault(DownloadStatus.PENDING),
                    downloadedBytes = item.optLong("downloadedBytes", 0L), totalBytes = item.optLong("totalBytes", -1L),
                    supportsResume = item.optBoolean("supportsResume", true), lastUpdated = item.optLong("lastUpdated", System.currentTimeMillis()),
                    cookies = if (item.isNull("cookies")) null else item.optString("cookies").takeIf { it.isNotEmpty() },
                    userAgent = if (item.isNull("userAgent")) null else item.optString("userAgent").takeIf { it.isNotEmpty() }
                )
            )
        }
        return records
    }

    /**
     * Copies the legacy JSON list into Room, then seeds the cache and flow with every record now
     * in Room. If the JSON cannot be decoded, it is logged and left in preferences.
     */
    private suspend fun migrateLegacyRecords(context: Context, dao: DownloadDao) = mutex.withLock {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val existingJson = prefs.getString(KEY_RECORDS, null)
        if (existingJson.isNullOrEmpty()) return@withLock
        val legacyRecords = runCatching { parseRecords(JSONArray(existingJson)) }.getOrElse { error ->
            Log.e("DownloadRepository", "Failed to decode legacy records during migration", error)
            return@withLock
        }
        // The key is removed only after every upsert returns. An exception here ends the job with
        // the JSON still stored, so a later build retries it.
        legacyRecords.forEach { dao.upsert(toEntity(it)) }
        prefs.edit().remove(KEY_RECORDS).apply()
        val allRecords = dao.getAll().map { toRecord(it) }
        val map = allRecords.associateBy { it.id }.toMutableMap()
        cache = map
        recordsFlow.value = allRecords.sortedByDescending { it.lastUpdated }
    }

    /** Drops completed records whose file or content entry no longer exists. */
    suspend fun removeMissingFiles(context: Context) {
        // The iterator removes entries from the cached map itself, so the cache changes even
        // before the persist.
        mutex.withLock {
            val records = loadRecords(context)
            val iterator = records.values.iterator()
            var changed = false
            while (iterator.hasNext()) {
                val record = iterator.next()
                // Only COMPLETED records that have a destination are checked.
                if (record.status != DownloadStatus.COMPLETED) continue
                val path = record.destinationPath ?: continue
                // A content URI counts as present only when the query returns a cursor with at
                // least one row. A null cursor or an empty one means missing.
                val exists = if (path.startsWith("content://")) {
                    try {
                        context.contentResolver.query(Uri.parse(path), arrayOf("_id"), null, null, null)
                            ?.use { it.moveToFirst() } ?: false
                    } catch (_: Exception) {
                        // Entries that cannot be queried are kept
                        true
                    }
                } else {
                    File(path).exists()
                }
                if (!exists) {
                    iterator.remove()
                    changed = true
                }
            }
            // Writes only when something was dropped. persistRecords then deletes the dropped ids
            // from Room.
            if (changed) {
                persistRecords(context, records)
            }
        }
    }

    suspend fun getRecord(context: DownloadService, id: String): DownloadRecord? = mutex.withLock {
        loadRecords(context)[id]
    }

    /**
     * The returned list is in map order, not sorted by lastUpdated like the flow.
     */
    suspend fun getAllRecords(context: Context): List<DownloadRecord> = mutex.withLock {
        loadRecords(context).values.toList()
    }

    /**
     * Callers must hold the mutex. Sources are tried in order: cache, then Room, then legacy JSON,
     * then an empty map. A Room read failure falls back to the preferences list.
     */
    suspend fun loadRecords(context: Context): MutableMap<String, DownloadRecord> {
        cache?.let { return it }

        // May build the database here, which also launches the migration and requeue jobs.
        val dao = getDatabase(context).downloadDao()
        val entities = try {
            dao.getAll()
        } catch (error: Exception) {
            Log.e("DownloadRepository", "Failed to load records from Room", error)
            null
        }

        if (entities != null) {
            val roomRecords = entities.map { entity -> toRecord(entity) }
            val map = roomRecords.associateBy { it.id }.toMutableMap()
            cache = map
            recordsFlow.value = roomRecords.sortedByDescending { it.lastUpdated }
            return map
        }

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val jsonStr = prefs.getString(KEY_RECORDS, null)

        return if (!jsonStr.isNullOrEmpty()) {
            val records = runCatching {
                val array = JSONArray(jsonStr)
                parseRecords(array)
            }.onFailure { error ->
                Log.e("DownloadRepository", "Failed to decode legacy records", error)
                // Undecodable JSON is deleted so it is not parsed again, and the result is an
                // empty list.
                prefs.edit().remove(KEY_RECORDS).apply()
            }.getOrElse { emptyList() }

            val map = records.associateBy { it.id }.toMutableMap()
            cache = map
            recordsFlow.value = records.sortedByDescending { it.lastUpdated }
            map
        } else {
            // The empty map is cached too, so later calls stop querying storage.
            val map = mutableMapOf<String, DownloadRecord>()
            cache = map
            recordsFlow.value = emptyList()
            map
        }
    }

    /**
     * Loads first so the flow holds current data, then returns the mutable flow so collectors see
     * later updates.
     */
    suspend fun getRecordsFlow(context: Context): MutableStateFlow<List<DownloadRecord>> = mutex.withLock {
        loadRecords(context)
        recordsFlow
    }

    /**
     * Callers must hold the mutex. Every record is upserted, not just changed ones, and then Room
     * ids missing from the map are deleted. For example, Room has a, b and c while the map holds a
     * and c, so b is deleted. On a Room error the cache and flow are still updated.
     */
    suspend fun persistRecords(context: Context, records: MutableMap<String, DownloadRecord>) {
        cache = records
        val dao = getDatabase(context).downloadDao()
        val entities = records.values.map { record -> toEntity(record) }
        try {
            entities.forEach { entity -> dao.upsert(entity) }
            val allIds = dao.getAll().map { it.id }.toSet()
            val toDelete = allIds - records.keys
            if (toDelete.isNotEmpty()) {
                dao.delete(toDelete.toList())
            }
        } catch (error: Exception) {
            Log.e("DownloadRepository", "Failed to persist records to Room", error)
        }

        recordsFlow.value = records.values.sortedByDescending { it.lastUpdated }
    }

    suspend fun removeRecord(context: Context, id: String) {
        mutex.withLock {
            val records = loadRecords(context)
            // Persists only when the id was present. Unknown ids are a no-op.
            if (records.remove(id) != null) {
                persistRecords(context, records)
            }
        }
    }

    /**
     * Null arguments keep the old value, so this cannot clear a field to null. Status is always
     * replaced. An unknown id is ignored.
     */
    suspend fun updateRecord(
        context: Context,
        id: String,
        status: DownloadStatus,
        downloadedBytes: Long? = null,
        totalBytes: Long? = null,
        destinationPath: String? = null,
        tempPath: String? = null,
        supportsResume: Boolean? = null,
        cookies: String? = null,
        userAgent: String? = null
    ) {
        mutex.withLock {
            val records = loadRecords(context)
            val record = records[id]
            if (record != null) {
                val updated = record.copy(
                    destinationPath = destinationPath ?: record.destinationPath,
                    tempPath = tempPath ?: record.tempPath,
                    status = status,
                    downloadedBytes = downloadedBytes ?: record.downloadedBytes,
                    totalBytes = totalBytes ?: record.totalBytes,
                    supportsResume = supportsResume ?: record.supportsResume,
                    lastUpdated = System.currentTimeMillis(),
                    cookies = cookies ?: record.cookies,
                    userAgent = userAgent ?: record.userAgent
                )
                // lastUpdated is always reset to the current time, so the write is skipped only
                // when the old timestamp and every other field are identical.
                if (updated != record) {
                    records[id] = updated
                    persistRecords(context, records)
                }
            }
        }
    }

    /**
     * Inserts or replaces by id and always persists.
     */
    suspend fun saveRecord(context: DownloadService, record: DownloadRecord) {
        mutex.withLock {
            val records = loadRecords(context)
            records[record.id] = record
            persistRecords(context, records)
        }
    }

    /**
     * Preferences file for the legacy JSON list. It is separate from the settings preferences read
     * in chooseDestination.
     */
    private val PREFS_NAME = "chromux_downloads"
    private val KEY_RECORDS = "records"
}
