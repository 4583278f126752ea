/*
 * Binds a fixed list of Product entries to swipe card views, showing title, price, platform,
 * description and an image for each. The list is set only at construction and there is no method
 * to replace it, so showing different products needs a new adapter.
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

class SwipeCardAdapter(private val items: List<Product>) : RecyclerView.Adapter<SwipeCardAdapter.CardViewHolder>() {

    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title = v.findViewById<TextView>(R.id.txt_swipe_title)
        val price = v.findViewById<TextView>(R.id.txt_swipe_price)
        val platform = v.findViewById<TextView>(R.id.txt_swipe_platform)
        val desc = v.findViewById<TextView>(R.id.txt_swipe_desc)
        val image: ImageView = v.findViewById(R.id.img_swipe_card)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CardViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_swipe_card, parent, false)
    )

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.price.text = item.price
        holder.platform.text = item.platform
        holder.desc.text = item.description
        
        // Only a non-empty URL starts a Glide load into the card image.
        if (item.imageUrl.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(item.imageUrl)
                .placeholder(android.R.color.darker_gray)
                .error(R.drawable.ic_shopping_bag_outline)
                .centerCrop()
                .into(holder.image)
        } else {
            // Setting the icon directly keeps a recycled holder from showing the previous card's
            // picture when this item has no image URL.
            Glide.with(holder.itemView.context).clear(holder.image)
            holder.image.setImageResource(R.drawable.ic_shopping_bag_outline)
        }
    }

    override fun getItemCount() = items.size
}
