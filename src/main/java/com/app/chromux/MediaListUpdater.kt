/*
 * Copies freshly loaded media into a MediaFragment's lists, rebuilds its recent strip from the
 * current tab, then stops the loading indicators.
 */
package com.app.chromux

import android.view.View
import unnamed.MediaItem

class MediaListUpdater(
    private val fragment: MediaFragment,
    private val mediaItems: List<MediaItem>,
    private val allItems: List<MediaItem>
) {

    fun update() {
        val b = fragment._binding ?: return
        val added = fragment.isAdded
        with(b) {
            val sr = swipeRefresh
            val pb = progressBar

            // A detached fragment keeps its lists, but the spinners below are still cleared.
            if (added) {
                fragment.mediaList.clear()
                fragment.mediaList.addAll(mediaItems)

                // Recents logic: tab names are plural, item types singular
                fragment.recentList.clear()
                // Example: tab videos keeps only type video; an unknown tab gives an empty list,
                // which hides the section.
                val filteredRecent = when (fragment.currentTab) {
                    "photos" -> allItems.filter { it.type == "photo" }
                    "videos" -> allItems.filter { it.type == "video" }
                    "music" -> allItems.filter { it.type == "music" }
                    else -> emptyList()
                }
                fragment.recentList.addAll(filteredRecent)
                // Submitting a copy means the next clear of recentList cannot change the adapter's
                // list.
                fragment.recentAdapter.submitList(ArrayList(fragment.recentList))
                layoutRecentHistory.visibility = if (fragment.recentList.isNotEmpty()) View.VISIBLE else View.GONE

                fragment.updateUI()
            }
            pb.visibility = View.GONE
            sr.isRefreshing = false
        }
    }
}
