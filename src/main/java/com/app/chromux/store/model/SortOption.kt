/*
 * Lists the sort orders for results; SearchFilters defaults to RELEVANCE.
 */
package com.app.chromux.store.model

enum class SortOption { RELEVANCE, PRICE_LOW, PRICE_HIGH, RATING, POPULARITY }
