/*
 * Collects a feed entry's fields during parsing and turns them into an RssItem.
 */
package unnamed

import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.NewsLanguage
import com.app.chromux.news.model.RssItem

data class RssItemBuilder(
    var title: String = "",
    var description: String = "",
    var link: String = "",
    var imageUrl: String = "",
    var publishDate: Long = 0L
) {
    fun toRssItem(category: NewsCategory, language: NewsLanguage): RssItem {
        title.take(50)
        // The title is cut to 150 characters and the description to 300. An empty imageUrl becomes
        // null, and a publishDate of 0 is replaced by the current time.
        return RssItem(
            title = title.take(150),
            link = link,
            description = description.take(300),
            imageUrl = imageUrl.ifEmpty { null },
            category = category,
            publishDate = publishDate.takeIf { it != 0L } ?: System.currentTimeMillis(),
            language = language
        )
    }
}
