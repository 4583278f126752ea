/*
 * Serves as a callback that takes a media item, with type choosing the fragment action: 0 and 2
 * both open the item, 1 asks to confirm hiding it, and any other value shows recent-history
 * options.
 */
package unnamed

import com.app.chromux.MediaFragment

class MediaItemAction(private val fragment: MediaFragment, private val type: Int) : (MediaItem2) -> Unit {
    override fun invoke(mediaItem: MediaItem2) {
        when (type) {
            0 -> fragment.openMediaItem(mediaItem)
            1 -> fragment.showHideConfirmation(mediaItem)
            2 -> fragment.openMediaItem(mediaItem)
            else -> fragment.showRecentHistoryOptions(mediaItem)
        }
    }
}
