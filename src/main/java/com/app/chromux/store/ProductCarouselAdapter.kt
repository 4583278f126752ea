/*
 * Binds a fixed list of products into card views for a RecyclerView. A tap on the whole card hands
 * the product to the onProductClick callback. The buy button opens the product URL itself: as a
 * new tab when the context is MainActivity, otherwise through an ACTION_VIEW intent.
 */
package com.app.chromux.store

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.MainActivity
import com.app.chromux.R
import com.app.chromux.store.model.Product
import com.bumptech.glide.Glide

class ProductCarouselAdapter(
    private val products: List<Product>,
    private val onProductClick: (Product) -> Unit
) : RecyclerView.Adapter<ProductCarouselAdapter.ProductViewHolder>() {

    /**
     * Views are looked up once per holder, so binding never searches the view tree again.
     */
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_product_title)
        val price: TextView = view.findViewById(R.id.txt_product_price)
        val platform: TextView = view.findViewById(R.id.txt_product_platform)
        val rating: TextView = view.findViewById(R.id.txt_product_rating)
        val image: ImageView = view.findViewById(R.id.img_product)
        val btnBuyNow: View = view.findViewById(R.id.btn_buy_now)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_card_premium, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        holder.title.text = product.title
        holder.price.text = product.price
        holder.platform.text = product.platform
        // An empty rating gives blank text, so a recycled card never keeps a star from its
        // previous product.
        holder.rating.text =
            if (product.rating.isNotEmpty()) "⭐ ${product.rating}" else ""

        // While loading, Glide shows a grey placeholder, and it shows the bag icon if the load
        // fails.
        if (product.imageUrl.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(product.imageUrl)
                .placeholder(android.R.color.darker_gray)
                .error(R.drawable.ic_shopping_bag_outline)
                .centerCrop()
                .into(holder.image)
        } else {
            // Without a URL the icon is set directly, so the card does not show whatever image it
            // held before.
            Glide.with(holder.itemView.context).clear(holder.image)
            holder.image.setImageResource(R.drawable.ic_shopping_bag_outline)
        }

        // Captures the product and holder of this bind, so each button opens the item currently
        // shown. An empty URL makes the click do nothing.
        fun openProduct(view: View) {
            if (product.url.isNotEmpty()) {
                val ctx = holder.itemView.context
                if (ctx is MainActivity) {
                    val tab = ctx.addNewTab(product.url, product.title)
                    ctx.handleTabSwitch(tab)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(product.url))
                    holder.itemView.context.startActivity(intent)
                }
            }
        }

        // Listeners are replaced on every bind because holders are recycled across positions.
        holder.itemView.setOnClickListener { onProductClick(product) }
        holder.btnBuyNow.setOnClickListener { openProduct(it) }
    }
}
