/*
 * Declares blocking Room queries over news_items that list items newest first by publishDate, look
 * them up by link, upsert them in batches and prune them. None of these functions suspend, so
 * callers must run them on a background thread. The database builder does not allow main-thread
 * queries, so Room rejects calls made from the main thread.
 */
package com.app.chromux.news.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Data Access Object for news operations.
 */
@Dao
interface NewsDao {
    /**
     * Room stores Boolean fields as the integers 0 and 1, so isRead = 0 matches items not yet
     * read. Read items are left out however recent they are.
     */
    @Query("SELECT * FROM news_items WHERE isRead = 0 ORDER BY publishDate DESC LIMIT :limit")
    fun getLatestNews(limit: Int): List<NewsEntity>
    
    /**
     * Every stored item, read or not, newest first; the news cache reads the whole table with it.
     */
    @Query("SELECT * FROM news_items ORDER BY publishDate DESC")
    fun getAllNews(): List<NewsEntity>
    
    @Query("SELECT * FROM news_items WHERE category = :category ORDER BY publishDate DESC")
    fun getNewsByCategory(category: String): List<NewsEntity>
    
    @Query("SELECT * FROM news_items WHERE link = :link LIMIT 1")
    fun getNewsByLink(link: String): NewsEntity?
    
    @Query("SELECT * FROM news_items WHERE isBookmarked = 1 ORDER BY publishDate DESC")
    fun getBookmarkedNews(): List<NewsEntity>
    
    /**
     * REPLACE works on the link key. It deletes the existing row and inserts the new one, so
     * isRead and isBookmarked take whatever values the incoming entity carries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNews(news: List<NewsEntity>)
    
    @Update
    fun updateNews(news: NewsEntity)
    
    @Query("SELECT link FROM news_items WHERE isRead = 1")
    fun getReadArticleLinks(): List<String>
    
    /**
     * Returns the stored news items whose links are in the given list.
     */
    @Query("SELECT * FROM news_items WHERE link IN (:links)")
    fun getNewsByLinks(links: List<String>): List<NewsEntity>
    
    @Query("SELECT COUNT(*) FROM news_items")
    fun getNewsCount(): Int
    
    /**
     * Removes old news that were cached before the given timestamp.
     */
    @Query("DELETE FROM news_items WHERE cachedTime < :timestamp")
    fun deleteOldNews(timestamp: Long): Int
    
    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM news_items")
    fun deleteAllNews(): Int
}
