/*
 * Decides for a list differ whether two entries are the same item and whether their contents
 * changed, switching on kind: 1 compares MediaItem entries, and any other value compares NewsItem
 * entries.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback<T : Any>(val kind: Int) : DiffUtil.ItemCallback<T>() {

    /**
     * Identity for news entries is the id alone, so an edited article with the same id counts as
     * the same item; both kind branches give the same result.
     */
    fun itemsShareKey(oldItem: NewsItem, newItem: NewsItem): Boolean {
        val oldId = oldItem.id
        val newId = newItem.id
        when (kind) {
            0 -> {
                return oldId == newId
            }
            else -> {
                return oldId == newId
            }
        }
    }

    /**
     * Contents match by equals on the cast objects, and an element of the wrong type for the
     * current kind fails the cast.
     */
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        when (kind) {
            0 -> {
                val oldNews = oldItem as NewsItem
                val newNews = newItem as NewsItem
                return oldNews == newNews
            }
            1 -> {
                val oldMedia = oldItem as MediaItem
                val newMedia = newItem as MediaItem
                return oldMedia == newMedia
            }
            else -> {
                val oldNews = oldItem as NewsItem
                val newNews = newItem as NewsItem
                return oldNews == newNews
            }
        }
    }

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return when (kind) {
            0 -> itemsShareKey(oldItem as NewsItem, newItem as NewsItem)
            1 -> {
                val oldMedia = oldItem as MediaItem
                val newMedia = newItem as MediaItem
                oldMedia.id == newMedia.id
            }
            else -> itemsShareKey(oldItem as NewsItem, newItem as NewsItem)
        }
    }
}
