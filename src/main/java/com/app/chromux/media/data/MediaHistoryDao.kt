/*
 * Declares the suspending Room operations on media_history, so callers run them from coroutines,
 * and Room keeps each call off the main thread.
 */
package com.app.chromux.media.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Data Access Object for media history
 */
@Dao
interface MediaHistoryDao {
    /**
     * Because url is the primary key, inserting a known URL replaces its row, which refreshes its
     * timestamp and position.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMedia(media: MediaHistoryEntity)
    
    @Query("SELECT * FROM media_history ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentMedia(limit: Int): List<MediaHistoryEntity>
    
    @Query("DELETE FROM media_history WHERE url = :url")
    suspend fun deleteMedia(url: String)
    
    @Query("DELETE FROM media_history")
    suspend fun clearHistory()
}
