/*
 * Finds the cached news row with the item's link and saves a copy with isRead set to true;
 * otherwise does nothing.
 */
package unnamed

import com.app.chromux.news.model.RssItem

suspend fun updateNewsEntity(
    repository: NewsCacheStore,
    item: RssItem,
) {
        val existing = repository.dao.getNewsByLink(item.link)
        existing?.let {
            val updated = it.copy(isRead = true)
            repository.dao.updateNews(updated)
        }
}
