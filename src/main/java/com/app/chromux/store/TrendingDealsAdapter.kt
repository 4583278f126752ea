/*
 * Binds a fixed list of product deals to trending-deal rows showing title, price, platform and
 * image, and passes the tapped product to the onItemClicked callback. Item count is always the
 * size of the list given at construction.
 */
package com.app.chromux.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.app.chromux.store.model.Product
import com.bumptech.glide.Glide

class TrendingDealsAdapter(
    private val deals: List<Product>,
    private val onItemClicked: (Product) -> Unit
) : RecyclerView.Adapter<TrendingDealsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_trending_title)
        val price: TextView = view.findViewById(R.id.txt_trending_price)
        val category: TextView = view.findViewById(R.id.txt_trending_category)
        val image: ImageView = view.findViewById(R.id.img_trending_deal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trending_deal, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val deal = deals[position]
        holder.title.text = deal.title
        holder.price.text = deal.price
        // The category label shows the product's platform field.
        holder.category.text = deal.platform

        // With an empty URL no Glide request is made; any earlier request is cleared and the ImageView emptied.
        if (deal.imageUrl.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(deal.imageUrl)
                .placeholder(android.R.color.darker_gray)
                .error(R.drawable.ic_shopping_bag_outline)
                .centerCrop()
                .into(holder.image)
        } else {
            Glide.with(holder.itemView.context).clear(holder.image)
            holder.image.setImageDrawable(null)
        }

        // The listener is set again on every bind, so a recycled row reports the product now bound
        // to it.
        holder.itemView.setOnClickListener {
            onItemClicked(deal)
        }
    }

    override fun getItemCount(): Int = deals.size
}
