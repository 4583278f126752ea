/*
 * Kind 0 opens the clicked bookmark and any other kind toggles its selection; values must be
 * BookmarkItem.
 */
package unnamed

import com.app.chromux.BookmarksFragment

class BookmarkClickHandler(
	private val fragment: BookmarksFragment,
	private val kind: Int
) : (Any?) -> Unit {
	override fun invoke(value: Any?) {
		val item = value as BookmarkItem
		when (kind) {
			0 -> fragment.openBookmark(item)
			else -> fragment.toggleItemSelection(item)
		}
	}
}
