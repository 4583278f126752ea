/*
 * Room's implementation of MediaHistoryDao (the media_history table), built by
 * MediaHistoryDatabase_Impl.mediaHistoryDao(). Each call runs through CoroutinesRoom.execute:
 * writes inside a transaction on the database, the read with a cancellation signal.
 * insertMedia uses the media-history insert adapter of RoomInsertAdapter (kind 2, INSERT OR
 * REPLACE).
 * (In the shrunk build this class was merged with library classes: appcompat's action-mode
 * callback wrapper, Tink's AES-GCM-HKDF segment decrypter, keyset primitive set, HMAC parameters
 * and serialization registry builders, recyclerview's ConcatAdapter view-type storage and emoji2's
 * metadata repo. Those parts are served by their libraries and are not kept here.)
 */
package unnamed

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import com.app.chromux.media.data.MediaHistoryDao
import com.app.chromux.media.data.MediaHistoryEntity
import java.util.concurrent.Callable

class MediaHistoryDaoImpl(private val database: RoomDatabase) : MediaHistoryDao {

    private val insertAdapter = RoomInsertAdapter(this, database, 2)

    private val deleteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM media_history WHERE url = ?"
    }

    private val clearStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM media_history"
    }

    override suspend fun clearHistory() {
        // Runs inside a write transaction on the database, as do deleteMedia and
        // insertMedia.
        CoroutinesRoom.execute(database, true, Callable { runStatement(clearStatement, null) })
    }

    override suspend fun deleteMedia(id: String) {
        CoroutinesRoom.execute(database, true, Callable { runStatement(deleteStatement, id) })
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun getRecentMedia(limit: Int): List<MediaHistoryEntity> {
        // Newest first; limit 20 returns at most the 20 latest rows.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM media_history ORDER BY timestamp DESC LIMIT ?", 1)
        query.bindLong(1, limit.toLong())
        val signal = createCancellationSignal()
        // Read-only, so no transaction; the signal lets Room cancel the query along with the
        // coroutine.
        return CoroutinesRoom.execute(database, false, signal, Callable { readRecentMedia(query) }) as List<MediaHistoryEntity>
    }

    override suspend fun insertMedia(entity: MediaHistoryEntity) {
        CoroutinesRoom.execute(database, true, Callable {
            database.beginTransaction()
            try {
                insertAdapter.insert(entity)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        })
    }

    /**
     * Runs a shared DELETE statement in a transaction, binding url at index 1 when given, and
     * hands the statement back for reuse.
     */
    private fun runStatement(statement: SharedSQLiteStatement, url: String?) {
        val stmt = statement.acquire()
        if (url != null) stmt.bindString(1, url)
        try {
            database.beginTransaction()
            try {
                stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(stmt)
        }
    }

    /**
     * Reads every row of the query into entities; duration is the one nullable column.
     */
    private fun readRecentMedia(query: RoomSQLiteQuery): List<MediaHistoryEntity> {
        val cursor = query(database, query, false, null)
        try {
            val urlIndex = getColumnIndexOrThrow(cursor, "url")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val mediaTypeIndex = getColumnIndexOrThrow(cursor, "media_type")
            val thumbnailUrlIndex = getColumnIndexOrThrow(cursor, "thumbnail_url")
            val timestampIndex = getColumnIndexOrThrow(cursor, "timestamp")
            val durationIndex = getColumnIndexOrThrow(cursor, "duration")
            val positionIndex = getColumnIndexOrThrow(cursor, "position")
            val result = ArrayList<MediaHistoryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(
                    MediaHistoryEntity(
                        url = cursor.getString(urlIndex),
                        title = cursor.getString(titleIndex),
                        mediaType = cursor.getString(mediaTypeIndex),
                        thumbnailUrl = cursor.getString(thumbnailUrlIndex),
                        timestamp = cursor.getLong(timestampIndex),
                        duration = if (cursor.isNull(durationIndex)) null else cursor.getString(durationIndex),
                        position = cursor.getLong(positionIndex)
                    )
                )
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }
}
