/*
 * Declares the Room queries for the books feature over three tables: recently opened books,
 * per-book reading progress, and a stored copy of the books JSON response. Every call is a suspend
 * function. Both upserts use REPLACE, so inserting a row whose key already exists overwrites that
 * row.
 */
package com.app.chromux.books.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BookDao {

    /**
     * Returns the newest rows first by last_opened_at, capped at limit rows.
     */
    @Query("SELECT * FROM recent_books ORDER BY last_opened_at DESC LIMIT :limit")
    suspend fun getRecentBooks(limit: Int): List<RecentBookEntity>

    /**
     * Returns only rows flagged as downloaded, with no row limit.
     */
    @Query("SELECT * FROM recent_books WHERE is_downloaded = 1 ORDER BY last_opened_at DESC")
    suspend fun getDownloadedBooks(): List<RecentBookEntity>

    @Query("SELECT * FROM recent_books WHERE book_id = :bookId")
    suspend fun getRecentBook(bookId: Long): RecentBookEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRecentBook(book: RecentBookEntity)

    @Query("DELETE FROM recent_books WHERE book_id = :bookId")
    suspend fun deleteRecentBook(bookId: Long)

    /**
     * Changes only the two download columns; a bookId with no row updates nothing. A null path
     * clears local_file_path.
     */
    @Query("UPDATE recent_books SET is_downloaded = :isDownloaded, local_file_path = :localPath WHERE book_id = :bookId")
    suspend fun updateDownloadStatus(bookId: Long, isDownloaded: Boolean, localPath: String?)

    // Reading Progress
    @Query("SELECT * FROM reading_progress WHERE book_id = :bookId")
    suspend fun getProgress(bookId: Long): ReadingProgressEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertProgress(progress: ReadingProgressEntity)

    @Query("SELECT * FROM reading_progress")
    suspend fun getAllProgress(): List<ReadingProgressEntity>

    @Query("DELETE FROM reading_progress WHERE book_id = :bookId")
    suspend fun deleteProgress(bookId: Long)

    /**
     * Reads at most one cached response row and returns null when the table is empty.
     */
    @Query("SELECT * FROM cached_books_response LIMIT 1")
    suspend fun getCachedBooks(): CachedBooksResponse?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCachedBooks(cachedResponse: CachedBooksResponse)

}
