/*
 * Describes one product listing through display strings, numeric price and rating values, and
 * mutable tracking and ranking flags; it is Serializable.
 */
package com.app.chromux.store.model

import java.io.Serializable

/**
 * The var flags are constructor properties, so changing them changes equals and hashCode results.
 */
data class Product(
    val title: String,
    val price: String,
    val url: String,
    val platform: String,
    val rating: String = "",
    val imageUrl: String = "",
    val description: String = "",
    val pros: List<String> = emptyList(),
    val cons: List<String> = emptyList(),
    var isTracked: Boolean = false,
    val brand: String = "",
    val priceNumeric: Int = 0,
    val ratingNumeric: Float = 0f,
    val category: String = "",
    val discount: String = "",
    var dealScore: Int = 0,
    var isAiPick: Boolean = false,
    var isBestPrice: Boolean = false,
) : Serializable
