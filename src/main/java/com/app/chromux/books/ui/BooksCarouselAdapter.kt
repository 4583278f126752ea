/*
 * Binds a horizontal row of book cards showing title, author, a compact download count and a
 * Glide-loaded cover. The isLarge flag is fixed when the adapter is built, so getItemViewType
 * returns one type for every position, and onCreateViewHolder inflates either large or medium
 * bindings. onBindViewHolder looks up the book by position and passes it to its holder's bind,
 * which fills the text, sets the rank badge on large cards only, and starts the cover request.
 * Both holders read the enclosing adapter's books list and onBookClick callback.
 */
package com.app.chromux.books.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.R
import com.app.chromux.books.data.Book
import com.app.chromux.databinding.ItemBookCardLargeBinding
import com.app.chromux.databinding.ItemBookCardMediumBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.text.NumberFormat
import java.util.Locale

class BooksCarouselAdapter(
    private val books: List<Book>,
    private val isLarge: Boolean,
    private val onBookClick: (Book) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These values also key the caps in BooksSectionAdapter's shared recycled view pool (1 and
         * 2), so a change here needs the same change there.
         */
        private const val VIEW_TYPE_LARGE = 1
        
        private const val VIEW_TYPE_MEDIUM = 2
    }

    override fun getItemViewType(position: Int): Int {
        return if (isLarge) VIEW_TYPE_LARGE else VIEW_TYPE_MEDIUM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LARGE) {
            val binding = ItemBookCardLargeBinding.inflate(inflater, parent, false)
            LargeBookViewHolder(binding)
        } else {
            val binding = ItemBookCardMediumBinding.inflate(inflater, parent, false)
            MediumBookViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book = books[position]
        if (holder is LargeBookViewHolder) {
            holder.bind(book, position)
        } else if (holder is MediumBookViewHolder) {
            holder.bind(book)
        }
    }

    override fun getItemCount(): Int = books.size

    /**
     * Worked values: 2,400,000 gives "2.4M" with one decimal, and 12,345 gives "12K" because
     * integer division drops the remainder. 999 and below, negatives included, go through the
     * locale's number format. The separator follows the default locale, so "2.4M" may appear as
     * "2,4M".
     */
    private fun formatDownloads(downloads: Int): String {
        return when {
            downloads >= 1_000_000 -> String.format(Locale.getDefault(), "%.1fM", downloads / 1_000_000.0)
            downloads >= 1_000 -> String.format(Locale.getDefault(), "%dK", downloads / 1_000)
            else -> NumberFormat.getNumberInstance(Locale.getDefault()).format(downloads)
        }
    }

    inner class LargeBookViewHolder(private val binding: ItemBookCardLargeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // The position is read when the click happens, not captured at bind time, so the
                // click reaches the book now at this row. NO_POSITION means the holder is no
                // longer tied to an item, and the click is dropped.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onBookClick(books[pos])
                }
            }
        }

        fun bind(book: Book, position: Int) {
            binding.titleText.text = book.title
            binding.authorText.text = book.author
            binding.downloadsText.text = formatDownloads(book.downloads)

            // Position 0 and 1 get numbered trending labels and 2 gets "HOT". From 3 on the badge
            // is hidden. Setting GONE explicitly matters because a recycled holder may still show
            // a badge from an earlier top-three bind.
            if (position < 3) {
                binding.badgeText.visibility = View.VISIBLE
                binding.badgeText.text = when (position) {
                    0 -> "#1 TRENDING"
                    1 -> "#2 TRENDING"
                    else -> "HOT"
                }
            } else {
                binding.badgeText.visibility = View.GONE
            }

            // Remote covers are loaded through a URL wrapper carrying request headers
            val targetUrl: Any = if (book.cover.startsWith("http")) {
                GlideUrl(book.cover, LazyHeaders.Builder().build())
            } else {
                book.cover
            }

            val requestOptions = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(16))
                .placeholder(R.drawable.bg_shimmer_rounded)
                .error(R.drawable.bg_shimmer_rounded)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            // Loading into the same ImageView on rebind replaces that view's earlier Glide
            // request, so a recycled card does not end up with the previous book's cover.
            Glide.with(itemView.context)
                .load(targetUrl)
                .apply(requestOptions)
                .into(binding.coverImage)
        }
    }

    inner class MediumBookViewHolder(private val binding: ItemBookCardMediumBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onBookClick(books[pos])
                }
            }
        }

        /**
         * This follows the same steps as the large bind, without the badge or position. Only the
         * value passed to RoundedCorners differs (12 here, 16 there).
         */
        fun bind(book: Book) {
            binding.titleText.text = book.title
            binding.authorText.text = book.author
            binding.downloadsText.text = formatDownloads(book.downloads)

            // Remote covers are loaded through a URL wrapper carrying request headers
            val targetUrl: Any = if (book.cover.startsWith("http")) {
                GlideUrl(book.cover, LazyHeaders.Builder().build())
            } else {
                book.cover
            }

            val requestOptions = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(12))
                .placeholder(R.drawable.bg_shimmer_rounded)
                .error(R.drawable.bg_shimmer_rounded)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            Glide.with(itemView.context)
                .load(targetUrl)
                .apply(requestOptions)
                .into(binding.coverImage)
        }
    }
}
