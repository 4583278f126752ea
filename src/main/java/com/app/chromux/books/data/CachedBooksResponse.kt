/*
 * The one row of cached_books_response: the last books JSON body and when it was fetched. The id
 * is fixed, so each REPLACE insert overwrites the same row.
 */
package com.app.chromux.books.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_books_response")
data class CachedBooksResponse(
    @PrimaryKey
    @ColumnInfo(name = "id") val id: Int = 1,
    @ColumnInfo(name = "response_json") val responseJson: String,
    @ColumnInfo(name = "last_updated_at") val lastUpdatedAt: Long
)
