/*
 * Groups a list of products under a title, platform name and emoji.
 */
package com.app.chromux.store.model

data class PlatformFeed(
    val title: String,
    val platform: String,
    val emoji: String,
    val products: List<Product>
)
