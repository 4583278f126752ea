/*
 * Holds one book entry decoded by Gson from the books JSON, with each property bound to its
 * snake_case key through SerializedName.
 */
package com.app.chromux.books.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Book(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("author") val author: String,
    @SerializedName("cover") val cover: String,
    @SerializedName("read_url") val readUrl: String,
    @SerializedName("language") val language: String,
    @SerializedName("downloads") val downloads: Int
)
