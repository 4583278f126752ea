/*
 * Builds the single Room database that backs BookDao, stored in one named file, and hands the same
 * instance to every caller.
 */
package com.app.chromux.books.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [RecentBookEntity::class, ReadingProgressEntity::class, CachedBooksResponse::class], 
    version = 3, 
    exportSchema = false
)
abstract class BookDatabase : RoomDatabase() {
    abstract fun bookDao(): BookDao

    companion object {
        @Volatile
        private var INSTANCE: BookDatabase? = null

        fun getDatabase(context: Context): BookDatabase {
            // Uses the application context so no activity is held, and the destructive fallback
            // drops and recreates the tables when the version changes without a migration.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    BookDatabase::class.java,
                    "chromux_books.db"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
