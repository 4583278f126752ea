/*
 * Pairs a recent book entry with its optional reading progress, null by default.
 */
package com.app.chromux.books.ui

import com.app.chromux.books.data.ReadingProgressEntity
import com.app.chromux.books.data.RecentBookEntity

data class RecentBookWithProgress(
    val recentBook: RecentBookEntity,
    val progress: ReadingProgressEntity? = null
)
