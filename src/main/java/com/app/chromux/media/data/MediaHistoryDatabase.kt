/*
 * Opens one shared Room database that holds the media_history table and hands out its DAO.
 * getDatabase builds the database when it is first called and then returns the same object each
 * time.
 */
package com.app.chromux.media.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Room database for storing media history
 */
@Database(
    entities = [MediaHistoryEntity::class],
    version = 1,
    exportSchema = false
)
abstract class MediaHistoryDatabase : RoomDatabase() {
    abstract fun mediaHistoryDao(): MediaHistoryDao
    
    companion object {
        @Volatile
        private var INSTANCE: MediaHistoryDatabase? = null
        
        fun getDatabase(context: Context): MediaHistoryDatabase {
            // The read without a lock skips locking once the database exists. The second read
            // inside synchronized stops two racing threads from each building their own database.
            // The application context is used, so the cached database holds no activity.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    MediaHistoryDatabase::class.java,
                    "chromux_media_history.db"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
