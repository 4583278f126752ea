package unnamed

import com.app.chromux.SearchOverlayFragment

/** Searches for a tapped suggestion. */
fun SearchOverlayFragment.onSuggestionClick(): (String) -> Unit = { suggestion -> submitSearch(suggestion) }

/** Searches for a tapped trending query. */
fun SearchOverlayFragment.onTrendClick(): (String) -> Unit = { trend -> submitSearch(trend) }
