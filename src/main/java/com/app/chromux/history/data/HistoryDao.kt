/*
 * Blocking Room operations on history_table. The database is built with allowMainThreadQueries,
 * and callers run these on the IO dispatcher or the calling thread. The implementation is
 * unnamed.HistoryDaoImpl, which HistoryDatabase_Impl hands out.
 */
package com.app.chromux.history.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HistoryDao {
    @Query("SELECT * FROM history_table ORDER BY lastVisit DESC")
    fun getAllHistory(): List<HistoryEntity>

    @Query("SELECT * FROM history_table WHERE url = :url LIMIT 1")
    fun getHistoryItemByUrl(url: String): HistoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHistoryItem(historyItem: HistoryEntity)

    @Query("SELECT * FROM history_table WHERE title LIKE :query OR url LIKE :query ORDER BY lastVisit DESC")
    fun searchHistory(query: String): List<HistoryEntity>

    @Query("UPDATE history_table SET lastVisit = :time WHERE url = :url")
    fun updateHistoryItem(url: String, time: Long)

    @Query("DELETE FROM history_table WHERE id = :id")
    fun deleteHistoryItem(id: String)

    @Query("DELETE FROM history_table WHERE id IN (:ids)")
    fun deleteHistoryItems(ids: List<String>)

    @Query("DELETE FROM history_table")
    fun clearAllHistory()

    @Query("DELETE FROM history_table WHERE lastVisit < :timestamp")
    fun clearOldHistory(timestamp: Long)
}
