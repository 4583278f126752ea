/*
 * The encrypted Room database "secure_history_database" that holds history_table. getInstance
 * hands out one process-wide instance, which HistoryDatabaseProvider builds through the SQLCipher
 * SupportFactory with the passphrase kept in ChromuxSecurityPrefs.
 */
package com.app.chromux.history.data

import android.content.Context

import androidx.room.Database
import androidx.room.RoomDatabase

import unnamed.HistoryDatabaseProvider

@Database(
    entities = [HistoryEntity::class],
    version = 1,
    exportSchema = false
)
abstract class HistoryDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao

    companion object {
        // Set by HistoryDatabaseProvider once the database is built.
        @Volatile
        @JvmField
        var instance: HistoryDatabase? = null

        // One provider, so its lock is shared by every caller.
        private val provider = HistoryDatabaseProvider()

        @JvmStatic
        fun getInstance(context: Context): HistoryDatabase = provider.getHistoryDatabase(context)
    }
}
