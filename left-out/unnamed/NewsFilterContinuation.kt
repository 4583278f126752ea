/*
 * Narrows RSS items to the chosen category and the fragment's current language, then turns them
 * into NewsItem values sorted by ItemComparator(8).
 */
package unnamed

import com.app.chromux.HomeFragment
import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.NewsLanguage
import com.app.chromux.news.model.RssItem

internal fun HomeFragment.filterNewsItems(
    selectedCategory: NewsCategory,
    items: List<RssItem>,
): List<NewsItem> {
    val byCategory =
        if (selectedCategory == NewsCategory.ALL) {
            items
        } else {
            items.filter { it.category == selectedCategory }
        }
    // isHindiLanguage selects exactly one language, and items in any other language are always
    // dropped.
    val targetLanguage = if (isHindiLanguage) NewsLanguage.HINDI else NewsLanguage.ENGLISH
    val byLanguage = byCategory.filter { it.language == targetLanguage }

    // Blank titles are checked after conversion, so the test uses the NewsItem title.
    return byLanguage.map { it.toNewsItem() }
        .filter { it.title.isNotBlank() }
        .sortedWith(ItemComparator(8))
}
