/*
 * Binds a list of Product entries to store card views in a RecyclerView and reports taps on a card
 * or its save button through the two callbacks given at construction. ProductViewHolder looks up
 * every card view once, and onBindViewHolder then sets each view per item, hiding those whose data
 * is empty or zero. Because holders are recycled, every bind sets visibility, color and icon on
 * both branches so nothing carries over from an earlier item. updateData swaps the whole list and
 * redraws everything.
 */
package com.app.chromux.store

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.R
import com.app.chromux.store.model.Product
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import java.util.Locale


class StoreProductAdapter(
    private var products: List<Product>,
    private val onProductClick: (Product) -> Unit,
    private val onSaveClick: (Product) -> Unit
) : RecyclerView.Adapter<StoreProductAdapter.ProductViewHolder>() {

    /**
     * Each id must exist in item_store_product_card: a missing view yields null, and assigning it
     * to these non-null properties throws when the holder is created.
     */
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_title)
        val price: TextView = view.findViewById(R.id.txt_price)
        val discount: TextView = view.findViewById(R.id.txt_discount)
        val platformBadge: TextView = view.findViewById(R.id.txt_platform_badge)
        val rating: TextView = view.findViewById(R.id.txt_rating)
        val image: ImageView = view.findViewById(R.id.img_product)
        val btnSave: ImageView = view.findViewById(R.id.btn_save)
        val dealScoreDot: View = view.findViewById(R.id.view_score_dot)
        val dealScoreText: TextView = view.findViewById(R.id.txt_deal_score)
        val layoutDealScore: LinearLayout = view.findViewById(R.id.layout_deal_score)
        val smartBadge: TextView = view.findViewById(R.id.txt_smart_badge)
        val bestPriceBanner: TextView = view.findViewById(R.id.txt_best_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_store_product_card, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount(): Int = products.size

    /**
     * Keeps the given list reference without copying it, and notifyDataSetChanged makes every
     * visible card bind again with no per-item change tracking.
     */
    fun updateData(newProducts: List<Product>) {
        products = newProducts
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val item = products[position]

        holder.title.text = item.title
        holder.price.text = item.price.replace("â‚¹", "₹")

        // Discount
        if (item.discount.isNotEmpty()) {
            holder.discount.text = item.discount
            holder.discount.visibility = View.VISIBLE
        } else {
            holder.discount.visibility = View.GONE
        }

        // Dynamic Platform Badge Color
        holder.platformBadge.text = item.platform
        // mutate gives this card its own drawable state, so setColor does not recolor other views
        // that share the same background resource; the background must be a GradientDrawable or
        // the cast throws.
        val badgeDrawable = holder.platformBadge.background.mutate() as GradientDrawable
        val context = holder.itemView.context
        // The match ignores case, so "Amazon" and "AMAZON" take the same branch; any unlisted or
        // empty platform gets the default color resource.
        when (item.platform.lowercase(Locale.ROOT)) {
            "amazon" -> badgeDrawable.setColor(Color.parseColor("#FF9900"))
            "flipkart" -> badgeDrawable.setColor(Color.parseColor("#2874F0"))
            "meesho" -> badgeDrawable.setColor(Color.parseColor("#8B5CF6"))
            "myntra" -> badgeDrawable.setColor(Color.parseColor("#FF3F6C"))
            else -> badgeDrawable.setColor(ContextCompat.getColor(context, R.color.ai_store_default_badge_bg))
        }

        // Deal score
        if (item.dealScore > 0) {
            holder.layoutDealScore.visibility = View.VISIBLE
            holder.dealScoreText.text = item.dealScore.toString()
            val dotDrawable = holder.dealScoreDot.background.mutate() as GradientDrawable
            // Thresholds are checked from the top and the first match wins: a score of 75 fails >=
            // 90, passes >= 70 and gets deal_good, while 30 falls through to deal_poor.
            when {
                item.dealScore >= 90 -> dotDrawable.setColor(ContextCompat.getColor(context, R.color.deal_amazing))
                item.dealScore >= 70 -> dotDrawable.setColor(ContextCompat.getColor(context, R.color.deal_good))
                item.dealScore >= 50 -> dotDrawable.setColor(ContextCompat.getColor(context, R.color.deal_average))
                else -> dotDrawable.setColor(ContextCompat.getColor(context, R.color.deal_poor))
            }
        } else {
            holder.layoutDealScore.visibility = View.GONE
        }

        // Smart Badges Logic
        holder.smartBadge.visibility = View.GONE
        // At most one badge shows, in priority order: an AI pick first, then a numeric price above
        // 5000, then an Amazon item scoring over 80. An Amazon item priced 6000 with score 85
        // therefore shows "EMI Avail", not "Free Delivery". When nothing matches, the GONE set
        // just above keeps a recycled badge hidden.
        if (item.isAiPick) {
            holder.smartBadge.visibility = View.VISIBLE
            holder.smartBadge.text = "AI Pick"
            holder.smartBadge.setTextColor(ContextCompat.getColor(context, R.color.ai_store_matte_amber))
        } else if (item.priceNumeric > 5000) {
            holder.smartBadge.visibility = View.VISIBLE
            holder.smartBadge.text = "EMI Avail"
            holder.smartBadge.setTextColor(ContextCompat.getColor(context, R.color.ai_store_text_primary))
        } else if (item.platform.lowercase(Locale.ROOT) == "amazon" && item.dealScore > 80) {
            holder.smartBadge.visibility = View.VISIBLE
            holder.smartBadge.text = "Free Delivery"
            holder.smartBadge.setTextColor(ContextCompat.getColor(context, R.color.ai_store_text_primary))
        }

        // Best Price Banner
        holder.bestPriceBanner.visibility = if (item.isBestPrice) View.VISIBLE else View.GONE

        // Rating
        if (item.rating.isNotEmpty() || item.ratingNumeric > 0f) {
            // A non-empty text rating wins over the numeric one; with empty text and ratingNumeric
            // 4.5 the label becomes the prefix character followed by "4.5".
            val ratingText = if (item.rating.isNotEmpty()) item.rating else item.ratingNumeric.toString()
            holder.rating.text = "\u2605 $ratingText"
            holder.rating.visibility = View.VISIBLE
        } else {
            holder.rating.visibility = View.GONE
        }

        // Image loading
        if (item.imageUrl.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(item.imageUrl)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .placeholder(R.drawable.bg_store_image_placeholder)
                .error(R.drawable.bg_store_image_placeholder)
                .centerCrop()
                .into(holder.image)
        } else {
            holder.image.setImageResource(R.drawable.bg_store_image_placeholder)
        }

        // Click listeners
        holder.itemView.setOnClickListener {
            // The listener captures this bind's item and is replaced on every bind, so a recycled
            // card reports the product it currently shows.
            onProductClick(item)
        }

        // Icon and tint are reset on each bind because a recycled holder may still show another
        // item's filled heart; the filled heart set on tap lasts only until this holder is bound
        // again.
        holder.btnSave.setImageResource(R.drawable.ic_shopping_bag_outline)
        holder.btnSave.clearColorFilter()
        holder.btnSave.setOnClickListener {
            onSaveClick(item)
            holder.btnSave.setImageResource(R.drawable.ic_heart_filled)
            holder.btnSave.setColorFilter(ContextCompat.getColor(context, R.color.ai_store_heart_saved))
        }
    }
}
