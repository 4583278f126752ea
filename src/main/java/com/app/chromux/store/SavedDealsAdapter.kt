/*
 * Lists saved deals in a RecyclerView, showing each SavedDeal's product title, price, platform, a
 * circle-cropped thumbnail and a tracking bell. It keeps its own mutable copy of the rows, which
 * submitData refills. Clicks, deletions and tracking changes go to the owner through the three
 * constructor callbacks. A delete tap does not change the rows here, so the owner has to call
 * submitData again to remove the deal.
 */
package com.app.chromux.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.R
import com.bumptech.glide.Glide

import unnamed.SavedDeal

class SavedDealsAdapter(
    private val onItemClicked: (SavedDeal) -> Unit,
    private val onItemDeleted: (SavedDeal) -> Unit,
    private val onItemTracked: (SavedDeal, Boolean) -> Unit
) : RecyclerView.Adapter<SavedDealsAdapter.DealViewHolder>() {

    /**
     * The adapter owns this list. submitData clears and refills it, so later changes to the
     * caller's list do not reach the rows.
     */
    private val items = mutableListOf<SavedDeal>()

    class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_saved_title)
        val price: TextView = view.findViewById(R.id.txt_saved_price)
        val platform: TextView = view.findViewById(R.id.txt_saved_platform)
        val btnDelete: ImageButton = view.findViewById(R.id.btn_saved_delete)
        val btnTrack: TextView = view.findViewById(R.id.btn_saved_track)
        val image: ImageView = view.findViewById(R.id.img_saved_thumb)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_saved_deal, parent, false)
        return DealViewHolder(view)
    }

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        val deal = items[position]
        val product = deal.product

        holder.title.text = product.title
        holder.price.text = product.price
        holder.platform.text = product.platform

        // Image
        if (product.imageUrl.isNotEmpty()) {
            // While the image loads, a gray color is shown. If loading fails, or the URL is empty,
            // the bag icon is shown instead.
            Glide.with(holder.itemView.context)
                .load(product.imageUrl)
                .placeholder(android.R.color.darker_gray)
                .error(R.drawable.ic_shopping_bag_outline)
                .circleCrop()
                .into(holder.image)
        } else {
            Glide.with(holder.itemView.context).clear(holder.image)
            holder.image.setImageResource(R.drawable.ic_shopping_bag_outline)
        }

        // Tracking Toggle Logic
        if (product.isTracked) {
            holder.btnTrack.text = "🔔"
            holder.btnTrack.alpha = 1.0f
        } else {
            holder.btnTrack.text = "🔕"
            holder.btnTrack.alpha = 0.5f
        }

        // Actions
        holder.itemView.setOnClickListener { onItemClicked(deal) }
        
        holder.btnDelete.setOnClickListener { onItemDeleted(deal) }
        
        holder.btnTrack.setOnClickListener {
            // Flips the flag on the shared product object, so the rebind requested next reads the
            // new value and the callback receives it. For example, tapping a tracked deal shows
            // the muted bell and passes false to onItemTracked.
            product.isTracked = !product.isTracked
            notifyItemChanged(position) // Visual toggle
            onItemTracked(deal, product.isTracked)
        }
    }

    override fun getItemCount(): Int = items.size

    fun submitData(newList: List<SavedDeal>) {
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }
}
