/*
 * Shows recently read books as a list with their reading progress and turns taps into callbacks.
 * Each submitted RecentBookWithProgress is matched and compared by RecentBookDiffCallback, then
 * drawn by RecentBookViewHolder.bind, which sets the title, author, progress text and bar, and
 * downloaded marker, and loads the cover through Glide. A tap rebuilds a Book from the stored
 * recent-book fields for onBookClick, while a long press passes the raw RecentBookEntity to
 * onBookLongPress.
 */
package com.app.chromux.books.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.app.chromux.books.data.Book
import com.app.chromux.books.data.ReadingProgressEntity
import com.app.chromux.books.data.RecentBookEntity
import com.app.chromux.databinding.ItemRecentBookBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * onBookLongPress defaults to a no-op, so callers that only handle taps can leave it out.
 */
class RecentBooksAdapter(
    private val onBookClick: (Book) -> Unit,
    private val onBookLongPress: (RecentBookEntity) -> Unit = {}
) : ListAdapter<RecentBookWithProgress, RecentBooksAdapter.RecentBookViewHolder>(RecentBookDiffCallback()) {

    inner class RecentBookViewHolder(private val binding: ItemRecentBookBinding) :
        RecyclerView.ViewHolder(binding.rootView) {

        init {
            binding.rootView.apply {
                setOnClickListener {
                    // bindingAdapterPosition is NO_POSITION while the item is being removed or the
                    // layout is pending, so the check keeps getItem from being called with an
                    // invalid index.
                    val pos = bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        val item = getItem(pos)
                        // The Book is rebuilt only from fields kept in the recent-book entity, and
                        // its last argument is always passed positionally as 0.
                        onBookClick(
                            Book(
                                id = item.recentBook.bookId,
                                title = item.recentBook.title,
                                author = item.recentBook.author,
                                cover = item.recentBook.cover,
                                readUrl = item.recentBook.readUrl,
                                language = item.recentBook.language,
                                0
                            )
                        )
                    }
                }
                setOnLongClickListener {
                    val pos = bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        onBookLongPress(getItem(pos).recentBook)
                    }
                    // Returning true even when no position is found marks the long press as
                    // consumed, so a click does not also fire afterwards.
                    true
                }
            }
        }

        fun bind(bookWithProgress: RecentBookWithProgress) {
            val book = bookWithProgress.recentBook
            val progress = bookWithProgress.progress

            val context = itemView.context

            // Set basic book info
            binding.textViewTitle.text = book.title
            binding.textViewAuthor.text = book.author

            // scrollPosition is read as a fraction: 0.456 becomes 45.6, truncates to 45 and shows
            // "45% read", and values above 1 clamp to 100. Null, zero or negative progress falls
            // to the else branch.
            if (progress != null && progress.scrollPosition > 0) {
                val percentage = (progress.scrollPosition * 100).toInt().coerceIn(0, 100)
                binding.textViewContinue.text = "$percentage% read"
                binding.progressBarReading.progress = percentage
                binding.progressBarReading.visibility = View.VISIBLE
            } else {
                binding.textViewContinue.text = "Continue Reading"
                // Both branches set the bar's progress and visibility, so a recycled holder never
                // keeps the previous book's value.
                binding.progressBarReading.progress = 0
                binding.progressBarReading.visibility = View.VISIBLE
            }

            // Show downloaded status
            binding.imageViewDownloaded.visibility = if (book.isDownloaded) View.VISIBLE else View.GONE

            // Load cover image using Glide
            val covUrl: Any = if (book.cover.startsWith("http")) {
                // Only cover strings starting with "http", which includes https, are wrapped in a
                // GlideUrl with headers. Any other string goes to Glide unchanged.
                GlideUrl(book.cover, LazyHeaders.Builder().build())
            } else {
                book.cover
            }

            // The same drawable serves as placeholder and error image, so a failed load looks the
            // same as one still in progress.
            val options = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(12))
                .placeholder(R.drawable.bg_shimmer_rounded)
                .error(R.drawable.bg_shimmer_rounded)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            // into() on the reused ImageView replaces any earlier Glide request for it, so a
            // recycled row does not show the previous cover.
            Glide.with(context)
                .`as`(Drawable::class.java)
                .load(covUrl)
                .apply(options)
                .into(binding.imageViewCover)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentBookViewHolder {
        // attachToParent is false because RecyclerView attaches the item view itself.
        val binding = ItemRecentBookBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RecentBookViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecentBookViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class RecentBookDiffCallback : DiffUtil.ItemCallback<RecentBookWithProgress>() {
        override fun areItemsTheSame(oldItem: RecentBookWithProgress, newItem: RecentBookWithProgress): Boolean {
            // Rows are matched by bookId alone, so an update to the same book animates as a
            // change, not as a removal followed by an insert.
            return oldItem.recentBook.bookId == newItem.recentBook.bookId
        }

        override fun areContentsTheSame(oldItem: RecentBookWithProgress, newItem: RecentBookWithProgress): Boolean {
            // Only the entity and scrollPosition are compared, and a null progress on both sides
            // counts as equal. A change only in other progress fields does not trigger a rebind.
            return oldItem.recentBook == newItem.recentBook && oldItem.progress?.scrollPosition == newItem.progress?.scrollPosition
        }
    }
}
