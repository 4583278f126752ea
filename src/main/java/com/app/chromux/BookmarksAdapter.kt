/*
 * Binds a mutable list of bookmarks to RecyclerView rows that show the title, URL, date and
 * favicon, and supports a selection mode. Selection state is a set of bookmark ids plus a flag.
 * setSelectionMode replaces both as a whole, and each row reads them during bind. Row taps go to
 * onBookmarkClick normally but to onBookmarkLongClick in selection mode, so the caller handles
 * toggling and passes the new set back. The adapter edits the list it was constructed with rather
 * than a copy.
 */
package com.app.chromux

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.databinding.ItemBookmarkBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import unnamed.BookmarkItem

class BookmarksAdapter(
    private val bookmarks: MutableList<BookmarkItem>,
    private val onBookmarkClick: (BookmarkItem) -> Unit,
    private val onBookmarkLongClick: (BookmarkItem) -> Unit
) : RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder>() {

    /**
     * Ids of selected bookmarks, matched against bookmarkId. They are only consulted while
     * isSelectionMode is true.
     */
    private var selectedItems = mutableSetOf<String>()
    private var isSelectionMode = false

    fun setSelectionMode(enabled: Boolean, selected: Set<String>) {
        this.isSelectionMode = enabled
        selectedItems.clear()
        selectedItems.addAll(selected)
        // Rebinds every row, because any row's highlight may have changed.
        notifyDataSetChanged()
    }
    
    fun getBookmarkAt(position: Int): BookmarkItem = bookmarks[position]

    fun isItemSelected(bookmark: BookmarkItem): Boolean = selectedItems.contains(bookmark.bookmarkId)
    
    fun removeBookmark(position: Int) {
        // position must be in 0 until itemCount, or removeAt throws. notifyItemRemoved lets the
        // list animate just that row.
        bookmarks.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val binding = ItemBookmarkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookmarkViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        holder.bind(bookmarks[position])
    }

    override fun getItemCount(): Int = bookmarks.size

    fun updateBookmarks(newBookmarks: List<BookmarkItem>) {
        bookmarks.clear()
        bookmarks.addAll(newBookmarks)
        // Replaces the whole contents and redraws all rows.
        notifyDataSetChanged()
    }

    inner class BookmarkViewHolder(private val binding: ItemBookmarkBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(bookmark: BookmarkItem) {
            binding.titleText.text = bookmark.bookmarkTitle
            binding.urlText.text = bookmark.bookmarkUrl
            
            // Format timestamp
            val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            // timestamp is read as milliseconds since the epoch and shown as an abbreviated month,
            // two-digit day and year in the default locale.
            binding.timestampText.text = sdf.format(Date(bookmark.timestamp))

            // Load favicon
            val faviconUrl = "https://www.google.com/s2/favicons?domain=${bookmark.bookmarkUrl}"
            // The favicon address is built from the full bookmark URL. The bookmark icon shows
            // while the image loads and when loading fails, and the image is requested at 32 by 32
            // pixels.
            Glide.with(binding.faviconImage.context)
                .load(faviconUrl)
                .placeholder(R.drawable.ic_bookmark)
                .error(R.drawable.ic_bookmark)
                .apply(RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(32, 32)
                    .timeout(3000))
                .into(binding.faviconImage)

            binding.root.setOnClickListener {
                // In selection mode a tap is sent to the long-click callback, so a tap toggles
                // selection.
                if (isSelectionMode) {
                    onBookmarkLongClick(bookmark) // Treat click as selection in selection mode
                } else {
                    onBookmarkClick(bookmark)
                }
            }

            binding.root.setOnLongClickListener {
                onBookmarkLongClick(bookmark)
                // Returning true consumes the long press, so no click follows it.
                true
            }
            
            // Visual feedback for selection
            if (isSelectionMode && isItemSelected(bookmark)) {
                binding.root.setBackgroundColor(binding.root.context.getColor(android.R.color.holo_blue_light))
            } else {
                // Rows are recycled, so this branch must also run to clear any highlight left over
                // from an earlier binding.
                binding.root.setBackgroundColor(binding.root.context.getColor(android.R.color.transparent))
            }
        }
    }
}
