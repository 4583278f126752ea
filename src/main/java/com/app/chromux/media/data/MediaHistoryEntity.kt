package com.app.chromux.media.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity class for media history
 */
@Entity(tableName = "media_history")
data class MediaHistoryEntity(
    @ColumnInfo(name = "url")
    @PrimaryKey
    val url: String,
    
    @ColumnInfo(name = "title")
    val title: String,
    
    @ColumnInfo(name = "media_type")
    val mediaType: String,
    
    @ColumnInfo(name = "thumbnail_url")
    val thumbnailUrl: String,
    
    @ColumnInfo(name = "timestamp")
    val timestamp: Long,
    
    @ColumnInfo(name = "duration")
    val duration: String? = null,
    
    @ColumnInfo(name = "position")
    val position: Long = 0
)
