/*
 * One visited page in history_table. id is the primary key; the URL is the key HistoryManager
 * upserts by (a known URL only gets a new lastVisit, a new one gets a fresh row).
 */
package com.app.chromux.history.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history_table")
data class HistoryEntity(
    @PrimaryKey
    val id: String,
    val title: String,
    val url: String,
    val timestamp: Long,
    val visitCount: Int,
    val lastVisit: Long,
    val domain: String
)
