/*
 * Builds a search URL for the query with ViewUtils, opens it in a new tab titled Search, and
 * switches to that tab.
 */
package com.app.chromux

import unnamed.ViewUtils

class SearchQueryLambda(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(query: String) {
        val url = ViewUtils.buildSearchUrl(activity, query)
        val tabId = activity.addNewTab(url, "Search")
        activity.handleTabSwitch(tabId)
    }
}
