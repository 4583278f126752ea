/*
 * Holds a bookmark as a value. Equality and the hash both use all four fields, and the string form
 * names it BookmarkItem with id first.
 */
package unnamed

data class BookmarkItem2(
    val timestamp: Long,
    val id: String,
    val title: String,
    val url: String,
) {
    // Hashes in the order id, title, url, timestamp
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + title.hashCode()
        result = result * 31 + url.hashCode()
        return result * 31 + timestamp.hashCode()
    }

    override fun toString(): String {
        return "BookmarkItem(id=$id, title=$title, url=$url, timestamp=$timestamp)"
    }
}
