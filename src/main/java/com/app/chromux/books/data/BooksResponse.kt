/*
 * Describes the top-level shape of the books JSON: a version, an optional update time, and the
 * list of sections.
 */
package com.app.chromux.books.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BooksResponse(
    @SerializedName("version") val version: Int,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("sections") val sections: List<BookSection>
)
