/*
 * Immutable value pairing a feed's name and URL with its category and language.
 */
package com.app.chromux.news.model

data class FeedSource(
    val name: String,
    val url: String,
    val category: NewsCategory,
    val language: NewsLanguage
)
