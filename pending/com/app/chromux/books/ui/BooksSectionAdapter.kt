/*
 * Shows the books screen as a list of titled sections, each hosting its own horizontal carousel of
 * book cards. DiffListAdapter compares submitted lists through SectionDiffCallback, matching rows
 * by id and rebinding when the BookSection differs. Each bind creates a fresh
 * BooksCarouselAdapter, layout manager and snap helper. All carousels share one recycled pool
 * owned by this adapter.
 */
package com.app.chromux.books.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.books.data.Book
import com.app.chromux.books.data.BookSection
import com.app.chromux.databinding.ItemBookSectionHeaderBinding

import unnamed.CarouselSnapHelper
import unnamed.DiffItemCallback
import unnamed.DiffListAdapter
import unnamed.RecyclerViewPool

class BooksSectionAdapter(
    private val onBookClick: (Book) -> Unit,
    private val onSeeAllClick: (BookSection) -> Unit
) : DiffListAdapter<BookSection, BooksSectionAdapter.SectionViewHolder>(SectionDiffCallback()) {

    // Recycled view pool shared across all sections
    private val sharedPool = RecyclerViewPool().apply {
        // Large cards: keep at most 10 recycled views
        val largeScrap = scrapData(1)
        // Type 1 is BooksCarouselAdapter's large card type. The cap is set first, then any views
        // already held beyond it are removed from the end.
        largeScrap.maxCount = 10
        val largeViews = largeScrap.views
        while (largeViews.size > 10) {
            largeViews.removeAt(largeViews.size - 1)
        }
        // Medium cards: keep at most 15 recycled views
        val mediumScrap = scrapData(2)
        // Type 2 is the medium card type, with the same cap-then-trim steps.
        mediumScrap.maxCount = 15
        val mediumViews = mediumScrap.views
        while (mediumViews.size > 15) {
            mediumViews.removeAt(mediumViews.size - 1)
        }
    }

    class SectionDiffCallback : DiffItemCallback<BookSection>() {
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

        private var snapHelper: CarouselSnapHelper? = null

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
                snapHelper = CarouselSnapHelper()
                snapHelper?.attachToRecyclerView(this)

                scrollToPosition(0)
            }
        }
    }
}
