/*
 * Reads every cached news entity from the store's DAO and converts each into an RssItem, keeping
 * the order in which the query returns them.
 */
package unnamed

import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.NewsLanguage
import com.app.chromux.news.model.RssItem

class NewsEntityMapper(
    val source: NewsCacheStore
) {
    suspend fun map(): List<RssItem> {
        val dao = source.dao
        val entities = dao.getAllNews()

        val result = mutableListOf<RssItem>()
        for (entity in entities) {
            // An empty imageUrl becomes null. An unknown category falls back to ALL, and an
            // unknown language falls back to ENGLISH. altSources is split on commas, so "a,b"
            // gives two sources, while an empty string gives an empty list rather than one blank
            // entry.
            result.add(
                RssItem(
                    entity.title,
                    entity.link,
                    entity.description,
                    entity.imageUrl.takeIf { it.isNotEmpty() },
                    try { NewsCategory.valueOf(entity.category) } catch (e: Exception) { NewsCategory.ALL },
                    entity.publishDate,
                    try { NewsLanguage.valueOf(entity.language) } catch (e: Exception) { NewsLanguage.ENGLISH },
                    entity.sourceName,
                    entity.videoId,
                    entity.trendingLevel,
                    if (entity.altSources.isNotEmpty()) entity.altSources.split(",") else emptyList()
                )
            )
        }
        return result
    }
}
