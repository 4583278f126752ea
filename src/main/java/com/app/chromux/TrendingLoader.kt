/*
 * Fetches trending search queries off the main thread, then either hands them to the overlay's
 * trending list or hides that section when none come back.
 */
package com.app.chromux

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.TrendingSearchFetcher
import unnamed.TrendingSearchParser

class TrendingLoader(
    private val searchFragment: SearchOverlayFragment
) {

    suspend fun load() {
        val client = TrendingSearchParser.httpClient
        val trendingQueries = withContext(Dispatchers.IO) { TrendingSearchFetcher.fetch() }

        if (trendingQueries.isNotEmpty()) {
            // If the adapter is not a TrendingAdapter, the results are dropped silently.
            val adapter = searchFragment.recyclerTrending.adapter as? SearchOverlayFragment.TrendingAdapter

            adapter?.submitList(trendingQueries)

        } else {
            searchFragment.sectionTrending.visibility = View.GONE
        }
    }
}
