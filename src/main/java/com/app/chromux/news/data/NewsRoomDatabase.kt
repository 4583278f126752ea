/*
 * Provides one process-wide Room database for news_items. It is built from the application
 * context, so it never holds on to a shorter-lived context.
 */
package com.app.chromux.news.data

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import unnamed.createDatabase

/**
 * Room database for news persistence.
 */
@Database(
    entities = [NewsEntity::class],
    version = 3,
    exportSchema = false
)
abstract class NewsRoomDatabase : RoomDatabase() {
    abstract fun newsDao(): NewsDao
    
    companion object {
        @Volatile
        private var INSTANCE: NewsRoomDatabase? = null
        
        fun getInstance(context: Context): NewsRoomDatabase {
            return INSTANCE ?: synchronized(this) {
                // createDatabase builds the one news file, chromux_news.db. No migrations are
                // registered: when the schema version changes, the tables are dropped and
                // recreated, which loses cached news, read flags and bookmarks.
                INSTANCE ?: createDatabase(context)
                .also { INSTANCE = it }
            }
        }
    }
}
