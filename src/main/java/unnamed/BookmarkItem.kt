/*
 * Holds one bookmark's identity, link, time, category, tags and favorite flag.
 */
package unnamed

data class BookmarkItem(
    val bookmarkId: String,
    val bookmarkTitle: String,
    val bookmarkUrl: String,
    val timestamp: Long,
    val category: String,
    val tags: List<String>,
    val isFavorite: Boolean
)
