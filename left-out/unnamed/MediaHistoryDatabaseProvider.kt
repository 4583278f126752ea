/*
 * Builds the Room database for media history once and caches it in MediaHistoryDatabase.instance.
 */
package unnamed

import android.content.Context
import androidx.room.Room
import com.app.chromux.media.data.MediaHistoryDatabase

class MediaHistoryDatabaseProvider() {

    /**
     * Gets the singleton database instance, building it on first use.
     * @param context Any context; its application context is used
     * @return MediaHistoryDatabase instance
     */
    fun getDatabase(context: Context): MediaHistoryDatabase {
        // Later calls return the stored instance. The first build uses the application context, so
        // the cached database does not hold onto the caller's activity.
        return MediaHistoryDatabase.instance ?: synchronized(MediaHistoryDatabase::class.java) {
            MediaHistoryDatabase.instance ?: Room.databaseBuilder(
                context.applicationContext,
                MediaHistoryDatabase::class.java,
                "chromux_media_history.db"
            ).build().also { MediaHistoryDatabase.instance = it }
        }
    }
}
