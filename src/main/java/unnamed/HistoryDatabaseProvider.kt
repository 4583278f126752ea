/*
 * Gives one process-wide encrypted HistoryDatabase, cached in HistoryDatabase.instance. The first
 * call makes or loads a passphrase from private shared preferences, opens the Room database
 * through an SQLCipher SupportFactory, and stores the instance for later calls.
 */
package unnamed

import android.content.Context
import android.util.Base64

import androidx.room.Room

import com.app.chromux.history.data.HistoryDatabase

import java.security.SecureRandom

import net.sqlcipher.database.SupportFactory

class HistoryDatabaseProvider {

    fun getHistoryDatabase(context: Context): HistoryDatabase {
        val historyDatabase = HistoryDatabase.instance
        // Fast path without locking once an instance has been cached.
        if (historyDatabase != null) {
            return historyDatabase
        }
        
        synchronized(this) {
            HistoryDatabase.instance?.let { return it }
            val prefs = context.getSharedPreferences("ChromuxSecurityPrefs", Context.MODE_PRIVATE)
            var passStr = prefs.getString("db_passphrase", null)
            val passBytes = if (passStr == null) {
                // A new passphrase is 32 random bytes, stored as Base64 with NO_WRAP so the decode
                // on later launches gives back the same bytes.
                val newBytes = ByteArray(32)
                SecureRandom().nextBytes(newBytes)
                passStr = Base64.encodeToString(newBytes, Base64.NO_WRAP)
                // apply writes asynchronously; the bytes in memory are used right away.
                prefs.edit().putString("db_passphrase", passStr).apply()
                newBytes
            } else {
                Base64.decode(passStr, Base64.NO_WRAP)
            }
            
            val factory = SupportFactory(passBytes)
            // The application context keeps the cached database from holding on to an activity.
            val hDb = Room.databaseBuilder(
                context.applicationContext,
                HistoryDatabase::class.java,
                "secure_history_database"
            )
            .openHelperFactory(factory)
            .allowMainThreadQueries()
            .build()
            
            HistoryDatabase.instance = hDb
            return hDb
        }
    }
}
