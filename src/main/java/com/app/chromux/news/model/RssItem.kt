/*
 * Immutable value for one parsed item; only title, link, description, image, category and publish
 * date must be supplied.
 */
package com.app.chromux.news.model

data class RssItem(
    val title: String,
    val link: String,
    val description: String,
    val imageUrl: String?,
    val category: NewsCategory,
    val publishDate: Long,
    val language: NewsLanguage = NewsLanguage.ENGLISH,
    val source: String = "Unknown",
    val videoId: String? = null,
    val trendingLevel: Int = 0,
    val altSources: List<String> = emptyList()
)
