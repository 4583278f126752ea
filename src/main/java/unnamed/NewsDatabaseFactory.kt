/*
 * Builds the Room news database on the application context; a version change with no migration
 * recreates the tables, and build failures are logged then rethrown.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.room.Room
import com.app.chromux.news.data.NewsRoomDatabase

fun createDatabase(context: Context): NewsRoomDatabase {
    return try {
        Room.databaseBuilder(
            context.applicationContext,
            NewsRoomDatabase::class.java,
            "chromux_news.db"
        )
            .fallbackToDestructiveMigration()
            .build()
    } catch (e: Exception) {
        Log.e("NewsRoomDB", "Database creation failed: ${e.message}")
        throw e
    }
}
