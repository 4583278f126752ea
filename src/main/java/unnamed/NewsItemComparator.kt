/*
 * Orders lists newest first; the kind fixed at construction says what the elements are. Kind 16
 * compares BookmarkItems by timestamp (BookmarkManager.getBookmarks); any other kind, 14 in
 * FetchNewsFeedsTask, compares RssItems by publishDate.
 */
package unnamed

import com.app.chromux.news.model.RssItem

class NewsItemComparator(private val kind: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int =
        when (kind) {
            16 -> compareValues((b as BookmarkItem).timestamp, (a as BookmarkItem).timestamp)
            else -> compareValues((b as RssItem).publishDate, (a as RssItem).publishDate)
        }
}
