/*
 * The Room database of download records (file chromux_downloads.db). DownloadRepository.getDatabase
 * builds the one instance; Room finds DownloadDatabase_Impl by name.
 */
package com.app.chromux.download

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [DownloadEntity::class],
    version = 1,
    exportSchema = false
)
abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao
}
