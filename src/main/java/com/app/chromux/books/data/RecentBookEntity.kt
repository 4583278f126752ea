/*
 * One row of recent_books: a book the reader opened, with its display fields, the time it was last
 * opened and, once saved offline, the path of its local copy.
 */
package com.app.chromux.books.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recent_books")
data class RecentBookEntity(
    @PrimaryKey
    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "author") val author: String,
    @ColumnInfo(name = "cover") val cover: String,
    @ColumnInfo(name = "read_url") val readUrl: String,
    @ColumnInfo(name = "language") val language: String,
    @ColumnInfo(name = "last_opened_at") val lastOpenedAt: Long,
    @ColumnInfo(name = "is_downloaded") val isDownloaded: Boolean = false,
    @ColumnInfo(name = "local_file_path") val localFilePath: String? = null
)
