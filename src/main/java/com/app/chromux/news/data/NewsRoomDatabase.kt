/*
 * Provides one process-wide Room database for news_items. It is built from the application
 * context, so it never holds on to a shorter-lived context.
 */
package com.app.chromux.news.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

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
                // No migrations are registered. When the schema version changes, the tables are
                // dropped and recreated, which loses cached news, read flags and bookmarks.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    NewsRoomDatabase::class.java,
                    "news_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
            }
        }
    }
}
