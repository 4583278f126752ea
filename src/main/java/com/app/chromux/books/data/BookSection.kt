/*
 * Holds one titled group of books inside the JSON response, decoded by Gson through its
 * SerializedName keys.
 */
package com.app.chromux.books.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BookSection(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String,
    @SerializedName("books") val books: List<Book>
)
