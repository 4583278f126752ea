/*
 * The write and prune work of NewsCacheStore, run on its IO dispatcher. cacheWriteWork turns
 * RssItems into NewsEntity rows and upserts them; a row already stored keeps its read and bookmark
 * flags, because the REPLACE insert would otherwise reset them. cacheClearWork drops every row
 * cached more than daysToKeep days ago.
 */
package unnamed

import com.app.chromux.news.data.NewsEntity
import com.app.chromux.news.model.RssItem

fun cacheWriteWork(items: List<RssItem>, store: NewsCacheStore) {
    if (items.isEmpty()) return
    // Looked up in chunks so one query never binds more variables than SQLite allows.
    val stored = items.map { it.link }.distinct().chunked(500)
        .flatMap { store.dao.getNewsByLinks(it) }
        .associateBy { it.link }
    val now = System.currentTimeMillis()
    val entities = items.map { item ->
        val old = stored[item.link]
        NewsEntity(
            link = item.link,
            title = item.title,
            description = item.description,
            imageUrl = item.imageUrl ?: "",
            publishDate = item.publishDate,
            category = item.category.name,
            language = item.language.name,
            cachedTime = now,
            isRead = old?.isRead ?: false,
            isBookmarked = old?.isBookmarked ?: false,
            sourceName = item.source,
            videoId = item.videoId,
            trendingLevel = item.trendingLevel,
            // NewsEntityMapper splits this on commas again when reading.
            altSources = item.altSources.joinToString(",")
        )
    }
    store.dao.insertNews(entities)
}

fun cacheClearWork(daysToKeep: Int, store: NewsCacheStore) {
    val cutoff = System.currentTimeMillis() - daysToKeep * 24L * 60 * 60 * 1000
    store.dao.deleteOldNews(cutoff)
}
