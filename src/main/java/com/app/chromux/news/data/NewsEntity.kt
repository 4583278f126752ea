package com.app.chromux.news.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity class representing a news item in the Room database.
 */
@Entity(tableName = "news_items")
data class NewsEntity(
    @PrimaryKey
    val link: String,
    val title: String,
    val description: String,
    val imageUrl: String,
    val publishDate: Long,
    val category: String,
    val language: String = "ENGLISH",
    val cachedTime: Long = System.currentTimeMillis(),
    val isRead: Boolean = false,
    val isBookmarked: Boolean = false,
    val sourceName: String = "Unknown",
    val videoId: String? = null,
    // Trending engagement level
    val trendingLevel: Int = 0,
    // Alternative sources for the same news story
    val altSources: String = ""
)
