/*
 * Orders bookmarks newest first by the time they were added.
 */
package unnamed

class BookmarkComparator : Comparator<BookmarkItem> {
    override fun compare(a: BookmarkItem, b: BookmarkItem): Int = b.timestamp.compareTo(a.timestamp)
}
