/*
 * One row of the downloads table in chromux_downloads.db. DownloadRepository converts it to and
 * from DownloadRecord; status holds the DownloadStatus name.
 */
package com.app.chromux.download

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The property order matches the constructor call in DownloadDao_Impl.__entityOfCursor. Each
 * nullable Kotlin type matches a column that DownloadDatabase_Impl creates without NOT NULL.
 * Renaming a column or changing a type means updating the CREATE TABLE SQL, the validation map and
 * the cursor reader together, or the database fails schema validation when it opens.
 */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,

    @ColumnInfo(name = "url")
    val url: String,

    @ColumnInfo(name = "file_name")
    val fileName: String,

    @ColumnInfo(name = "mime_type")
    val mimeType: String,

    @ColumnInfo(name = "destination_path")
    val destinationPath: String?,

    @ColumnInfo(name = "temp_path")
    val tempPath: String?,

    @ColumnInfo(name = "status")
    val status: String,

    @ColumnInfo(name = "downloaded_bytes")
    val downloadedBytes: Long,

    @ColumnInfo(name = "total_bytes")
    val totalBytes: Long,

    @ColumnInfo(name = "supports_resume")
    val supportsResume: Boolean,

    @ColumnInfo(name = "last_updated")
    val lastUpdated: Long,

    @ColumnInfo(name = "cookies")
    val cookies: String?,

    @ColumnInfo(name = "user_agent")
    val userAgent: String?
)
