/*
 * Shows the books screen as a list of titled sections, each hosting its own horizontal carousel of
 * book cards. ListAdapter compares submitted lists through SectionDiffCallback, matching rows
 * by id and rebinding when the BookSection differs. Each bind creates a fresh
 * BooksCarouselAdapter, layout manager and snap helper. All carousels share one recycled pool
 * owned by this adapter.
 */
package com.app.chromux.books.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.books.data.Book
import com.app.chromux.books.data.BookSection
import com.app.chromux.databinding.ItemBookSectionHeaderBinding

class BooksSectionAdapter(
    private val onBookClick: (Book) -> Unit,
    private val onSeeAllClick: (BookSection) -> Unit
) : ListAdapter<BookSection, BooksSectionAdapter.SectionViewHolder>(SectionDiffCallback()) {

    // Recycled view pool shared across all sections
    private val sharedPool = RecyclerView.RecycledViewPool().apply {
        // Large cards: keep at most 10 recycled views. Type 1 is BooksCarouselAdapter's large card
        // type; setMaxRecycledViews sets the cap and drops any views already held beyond it.
        setMaxRecycledViews(1, 10)
        // Medium cards (type 2): keep at most 15 recycled views
        setMaxRecycledViews(2, 15)
    }

    class SectionDiffCallback : DiffUtil.ItemCallback<BookSection>() {
        override fun areItemsTheSame(oldItem: BookSection, newItem: BookSection): Boolean {
            // Identity is the id alone, so a section whose title or books change keeps its row and
            // is rebound through areContentsTheSame.
            return oldItem.id == newItem.id
        }
        override fun areContentsTheSame(oldItem: BookSection, newItem: BookSection): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemBookSectionHeaderBinding.inflate(inflater, parent, false)
        return SectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = getItem(position)
        holder.bind(section)
    }

    inner class SectionViewHolder(private val binding: ItemBookSectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var snapHelper: LinearSnapHelper? = null

        init {
            binding.seeAllText.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // getItem resolves the section from the current list when the click happens,
                    // so after a list update it reports the section now at this row.
                    onSeeAllClick(getItem(pos))
                }
            }

            // Apply the shared pool and recycler settings
            binding.carouselRecycler.apply {
                // Set once in init rather than in bind, so the shared pool stays attached across
                // the adapter swaps that bind performs.
                setRecycledViewPool(sharedPool)
                setHasFixedSize(false)
                setItemViewCacheSize(5)
                isNestedScrollingEnabled = false
            }
        }

        fun bind(section: BookSection) {
            binding.sectionTitleText.text = section.title

            // Any type string other than exactly "large_carousel" falls back to medium cards.
            val isLarge = section.type == "large_carousel"
            val carouselAdapter = BooksCarouselAdapter(
                books = section.books,
                isLarge = isLarge,
                onBookClick = onBookClick
            )

            binding.carouselRecycler.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = carouselAdapter

                // Detach the previous snap helper before attaching a new one
                snapHelper?.attachToRecyclerView(null)
                snapHelper = LinearSnapHelper()
                snapHelper?.attachToRecyclerView(this)

                scrollToPosition(0)
            }
        }
    }
}
