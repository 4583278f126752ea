/*
 * Shows products as grid cards in a RecyclerView by binding each Product's title, price, platform,
 * optional discount, optional rating and image into a ViewHolder. The owner passes in the first
 * list when it creates the adapter. It swaps in a new list with updateData, which redraws every
 * row. Taps on a card or on its save icon go back to the owner through the two callbacks. A save
 * tap also turns the icon into a tinted filled heart and shows a toast.
 */
package com.app.chromux.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.R
import com.app.chromux.store.model.Product
import com.bumptech.glide.Glide

class ProductGridAdapter(
    private var products: List<Product>,
    private val onProductClick: (Product) -> Unit,
    private val onSaveClick: (Product) -> Unit
) : RecyclerView.Adapter<ProductGridAdapter.ProductGridViewHolder>() {

    /**
     * Looks up each child view once per inflated card, so binding a recycled card needs no more
     * view searches.
     */
    class ProductGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.img_grid_product)
        val title: TextView = view.findViewById(R.id.txt_grid_title)
        val price: TextView = view.findViewById(R.id.txt_grid_price)
        val discount: TextView = view.findViewById(R.id.txt_grid_discount)
        val platform: TextView = view.findViewById(R.id.txt_grid_platform)
        val rating: TextView = view.findViewById(R.id.txt_grid_rating)
        val btnSave: ImageView = view.findViewById(R.id.btn_grid_save)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductGridViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_product_grid, parent, false)
        return ProductGridViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductGridViewHolder, position: Int) {
        val product = products[position]

        holder.title.text = product.title
        holder.price.text = product.price
        
        // Both branches set visibility because a recycled holder may still show the discount of
        // the product it held before.
        if (product.discount.isNotEmpty()) {
            holder.discount.text = product.discount
            holder.discount.visibility = View.VISIBLE
        } else {
            holder.discount.visibility = View.GONE
        }

        holder.platform.text = product.platform

        // A text rating takes priority over the numeric one. If the text rating is empty and
        // ratingNumeric is positive, that number is shown after the star. If neither is present,
        // the rating view is hidden.
        if (product.rating.isNotEmpty() || product.ratingNumeric > 0) {
            val ratingText = if (product.rating.isNotEmpty()) product.rating else product.ratingNumeric.toString()
            holder.rating.text = "⭐ $ratingText"
            holder.rating.visibility = View.VISIBLE
        } else {
            holder.rating.visibility = View.GONE
        }

        // An empty URL skips Glide and sets the placeholder directly. Glide also shows the same
        // placeholder while loading and when loading fails.
        if (product.imageUrl.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(product.imageUrl)
                .placeholder(R.drawable.bg_placeholder_image)
                .error(R.drawable.bg_placeholder_image)
                .fitCenter()
                .into(holder.image)
        } else {
            Glide.with(holder.itemView.context).clear(holder.image)
            holder.image.setImageResource(R.drawable.bg_placeholder_image)
        }

        // Product Click
        holder.itemView.setOnClickListener { onProductClick(product) }

        // Save Click
        holder.btnSave.setImageResource(R.drawable.ic_shopping_bag_outline)
        // The icon and tint are reset on every bind because the click handler below changes them
        // on the view itself. Without this reset, a recycled card could show another product's
        // filled heart.
        holder.btnSave.clearColorFilter()

        holder.btnSave.setOnClickListener {
            onSaveClick(product)
            // Only this view changes, not the product or the list. The next bind of this row
            // therefore brings back the outline icon.
            holder.btnSave.setImageResource(R.drawable.ic_heart_filled)
            holder.btnSave.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.ai_store_heart_saved))
            
            Toast.makeText(holder.itemView.context, "Saved to Deals", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getItemCount(): Int = products.size

    fun updateData(newProducts: List<Product>) {
        products = newProducts
        notifyDataSetChanged()
    }
}
