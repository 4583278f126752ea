/*
 * Lays out one vertical store feed: a horizontal carousel row for each platform feed, then an
 * optional grid header, the grid product cards, and a loading footer last, in that position order.
 * Three counters drive every position: the size of feeds, the showGridHeader flag and the
 * isLoadingMore flag, plus the length of gridProducts. getItemCount, getItemViewType and
 * onBindViewHolder all rely on that same order. Every carousel row shares one recycled view pool
 * for its nested list. Clicks on products in carousels and in the grid go to the same two
 * callbacks.
 */
package com.app.chromux.store

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.app.chromux.store.model.PlatformFeed
import com.app.chromux.store.model.Product
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.Locale

/**
 * Multi-type adapter with four view modes:
 *  0 → Horizontal carousel row (one platform feed)
 *  1 → Grid section header
 *  2 → Grid product card
 *  3 → Loading footer
 */
class StoreFeedAdapter(
    private var feeds: List<PlatformFeed>,
    private val viewPool: RecyclerView.RecycledViewPool,
    private val onProductClick: (Product) -> Unit,
    private val onSaveClick: (Product) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_CAROUSEL = 0
        const val VIEW_TYPE_GRID_HEADER = 1
        const val VIEW_TYPE_GRID_ITEM = 2
        const val VIEW_TYPE_LOADING = 3
    }

    /**
     * Products appended by paging. Grid card k sits at adapter position feeds.size + 1 + k once
     * the header is shown.
     */
    private val gridProducts = mutableListOf<Product>()
    private var showGridHeader = false
    private var isLoadingMore = false

    /**
     * First adapter position of a grid card. With 3 feeds and the header shown it is 4.
     */
    private val gridStartPosition: Int
        get() = feeds.size + if (showGridHeader) 1 else 0

    /**
     * Ignores empty batches, so the header only appears together with the first products. With 3
     * feeds, a first batch of 10 inserts 11 rows at position 3: the header plus the cards. A
     * second batch of 5 inserts 5 rows at 14, which is also where a loading footer would be, so
     * the footer moves behind them.
     */
    fun appendGridProducts(newProducts: List<Product>) {
        if (newProducts.isEmpty()) return
        if (!showGridHeader) {
            showGridHeader = true
        }
        val startPosition = gridStartPosition
        // The first batch also inserts the header, which sits one position before the grid start
        val insertPosition = startPosition + gridProducts.size - if (gridProducts.isEmpty()) 1 else 0
        gridProducts.addAll(newProducts)
        // The extra row counted here is the header, detected by the list holding only this batch.
        notifyItemRangeInserted(insertPosition, newProducts.size + if (gridProducts.size == newProducts.size) 1 else 0)
    }

    /**
     * Returns early on an unchanged flag so the footer is never inserted or removed twice.
     */
    fun setLoadingMore(loading: Boolean) {
        if (isLoadingMore == loading) return
        isLoadingMore = loading
        // itemCount already includes the footer when loading is true, so it sits at itemCount - 1.
        val footerPosition = itemCount - if (loading) 1 else 0
        if (loading) {
            notifyItemInserted(footerPosition)
        } else {
            // With the flag now false, itemCount no longer counts the footer and therefore equals
            // its old position.
            notifyItemRemoved(itemCount)
        }
    }

    override fun getItemCount(): Int {
        return feeds.size + (if (showGridHeader) 1 else 0) + gridProducts.size + (if (isLoadingMore) 1 else 0)
    }

    /**
     * With 3 feeds, a header, 10 products and the footer: positions 0 to 2 are carousels, 3 is the
     * header, 4 to 13 are cards and 14 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < feeds.size) return VIEW_TYPE_CAROUSEL
        val indexInGrid = position - feeds.size
        if (showGridHeader && indexInGrid == 0) return VIEW_TYPE_GRID_HEADER
        val gridItemIdx = indexInGrid - if (showGridHeader) 1 else 0
        return if (gridItemIdx < gridProducts.size) VIEW_TYPE_GRID_ITEM else VIEW_TYPE_LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_CAROUSEL -> {
                val view = inflater.inflate(R.layout.item_store_feed_row, parent, false)
                CarouselViewHolder(view)
            }
            VIEW_TYPE_GRID_HEADER -> {
                val view = inflater.inflate(R.layout.item_store_grid_header, parent, false)
                GridHeaderViewHolder(view)
            }
            VIEW_TYPE_GRID_ITEM -> {
                val view = inflater.inflate(R.layout.item_store_grid_product, parent, false)
                GridProductViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_store_loading_footer, parent, false)
                LoadingViewHolder(view)
            }
        }
    }

    /**
     * Carousel rows occupy positions 0 to feeds.size - 1, so the position indexes feeds directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CarouselViewHolder -> holder.bind(feeds[position])
            is GridHeaderViewHolder -> { /* static header */ }
            is GridProductViewHolder -> {
                val gridIndex = position - feeds.size - if (showGridHeader) 1 else 0
                // Skips binding when the computed index falls outside the product list.
                if (gridIndex in gridProducts.indices) {
                    holder.bind(gridProducts[gridIndex])
                }
            }
            is LoadingViewHolder -> { /* loading footer */ }
        }
    }

    /**
     * Resets the grid and hides the header, so only the new carousel rows are counted. The loading
     * flag is left as it is. A full refresh is sent because any position may have changed.
     */
    fun updateFeeds(newFeeds: List<PlatformFeed>) {
        feeds = newFeeds
        gridProducts.clear()
        showGridHeader = false
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    // ─────── Carousel ViewHolder ───────
    inner class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_feed_title)
        val childRecyclerView: RecyclerView = view.findViewById(R.id.rv_feed_products)
        private var productAdapter: StoreProductAdapter? = null

        init {
            val layoutManager = LinearLayoutManager(
                itemView.context, LinearLayoutManager.HORIZONTAL, false
            )
            // Lets the nested list prefetch six items before the row scrolls into view.
            layoutManager.initialPrefetchItemCount = 6
            childRecyclerView.layoutManager = layoutManager
            // The same pool is passed to every carousel, so product views can move between rows.
            childRecyclerView.setRecycledViewPool(viewPool)
            childRecyclerView.setItemViewCacheSize(10)
        }

        fun bind(feed: PlatformFeed) {
            title.text = feed.title
            // The first bind creates the adapter. After recycling, the holder keeps it and only
            // replaces its products.
            if (productAdapter == null) {
                productAdapter = StoreProductAdapter(
                    feed.products,
                    onProductClick,
                    onSaveClick
                )
                childRecyclerView.adapter = productAdapter
            } else {
                productAdapter!!.updateData(feed.products)
            }
        }
    }

    // ─────── Grid Header ViewHolder ───────
    class GridHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // ─────── Grid Product ViewHolder ───────
    inner class GridProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.img_product)
        private val title: TextView = view.findViewById(R.id.txt_title)
        private val price: TextView = view.findViewById(R.id.txt_price)
        private val originalPrice: TextView = view.findViewById(R.id.txt_original_price)
        private val discount: TextView = view.findViewById(R.id.txt_discount)
        private val platform: TextView = view.findViewById(R.id.txt_platform_badge)
        private val rating: TextView = view.findViewById(R.id.txt_rating)
        private val btnSave: ImageView = view.findViewById(R.id.btn_save)
        private val defaultSaveIcon = btnSave.drawable
        private val defaultSaveFilter = btnSave.colorFilter

        /**
         * Every field is set on each bind, and optional views are hidden when their value is
         * empty, so a recycled card shows nothing from its previous product.
         */
        fun bind(product: Product) {
            title.text = product.title
            price.text = product.price.replace("â‚¹", "₹")
            platform.text = product.platform

            // Platform badge color
            val color = when (product.platform.lowercase(Locale.ROOT)) {
                "amazon" -> "#FF9900"
                "flipkart" -> "#2874F0"
                "meesho" -> "#8B5CF6"
                "myntra" -> "#FF3F6C"
                else -> "#FF9800"
            }
            // The platform is lowercased with the root locale, so matching ignores case and the
            // device language. Unknown platforms get the fallback color.
            platform.setTextColor(Color.parseColor(color))

            // Discount
            if (product.discount.isNotEmpty()) {
                discount.text = product.discount
                discount.visibility = View.VISIBLE
            } else {
                discount.visibility = View.GONE
            }

            // Rating
            if (product.rating.isNotEmpty()) {
                rating.text = "⭐ ${product.rating}"
                rating.visibility = View.VISIBLE
            } else {
                rating.visibility = View.GONE
            }

            // Image
            if (product.imageUrl.isNotEmpty()) {
                Glide.with(itemView.context)
                    .load(product.imageUrl)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .placeholder(R.drawable.bg_store_image_placeholder)
                    .error(R.drawable.bg_store_image_placeholder)
                    .centerCrop()
                    .into(image)
            } else {
                Glide.with(itemView.context).clear(image)
                image.setImageResource(R.drawable.bg_store_image_placeholder)
            }

            // Clicks
            itemView.setOnClickListener { onProductClick(product) }
            btnSave.setImageDrawable(defaultSaveIcon)
            btnSave.setColorFilter(defaultSaveFilter)
            // The heart is shown as filled right after the callback fires, without waiting for any
            // result.
            btnSave.setOnClickListener {
                onSaveClick(product)
                btnSave.setImageResource(R.drawable.ic_heart_filled)
                btnSave.setColorFilter(ContextCompat.getColor(itemView.context, R.color.ai_store_heart_saved))
            }
        }
    }

    // ─────── Loading Footer ViewHolder ───────
    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
