/*
 * One row of reading_progress: how far down a book the reader was, as a fraction of the page
 * height, and when it was saved.
 */
package com.app.chromux.books.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reading_progress")
data class ReadingProgressEntity(
    @PrimaryKey
    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "scroll_position") val scrollPosition: Float,
    @ColumnInfo(name = "last_read_at") val lastReadAt: Long
)
