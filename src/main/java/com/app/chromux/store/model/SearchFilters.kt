/*
 * Holds mutable search criteria: a price range defaulting to 0 to 200000, brand and platform sets,
 * minimum rating and sort order.
 */
package com.app.chromux.store.model

data class SearchFilters(
    var minPrice: Int = 0,
    var maxPrice: Int = 200000,
    var brands: MutableSet<String> = mutableSetOf(),
    var minRating: Float = 0f,
    var platforms: MutableSet<String> = mutableSetOf(),
    var sortBy: SortOption = SortOption.RELEVANCE,
)
