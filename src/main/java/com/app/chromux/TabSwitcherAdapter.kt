package com.app.chromux

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.TabManager.BrowserTab
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.card.MaterialCardView
import java.io.File

class TabSwitcherAdapter(
    private val onTabAction: (BrowserTab, TabAction) -> Unit
) : ListAdapter<TabManager.BrowserTab, TabSwitcherAdapter.TabViewHolder>(TabDiffCallback()) {

    enum class TabAction { SWITCH, CLOSE }

    class TabDiffCallback : DiffUtil.ItemCallback<BrowserTab>() {
        /**
         * The same id means the same tab, so a tab whose title or URL changes is updated in place
         * rather than removed and reinserted; contents are compared with BrowserTab's equals, so
         * any inequality rebinds the card.
         */
        override fun areItemsTheSame(oldItem: BrowserTab, newItem: BrowserTab) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: BrowserTab, newItem: BrowserTab) = oldItem == newItem
    }

    class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView.findViewById(R.id.card_tab)
        val txtTitle: TextView = itemView.findViewById(R.id.txt_tab_title)
        val imgFavicon: ImageView = itemView.findViewById(R.id.img_favicon)
        val btnClose: ImageView = itemView.findViewById(R.id.btn_close_tab)
        /**
         * The preview and placeholder views are looked up as nullable, so a layout without them
         * still binds; every later use goes through a null-safe call.
         */
        val imgPreview: ImageView? = itemView.findViewById(R.id.img_tab_preview)
        val placeholderBg: View? = itemView.findViewById(R.id.view_placeholder_bg)
        val placeholderIcon: ImageView? = itemView.findViewById(R.id.img_placeholder_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tab_switcher, parent, false)
        return TabViewHolder(v)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val tab = getItem(position)
        
        holder.txtTitle.text = tab.title
        // Only the active tab gets a border, 4 pixels against 0 for the others, so the stroke
        // color set next shows on just that card.
        holder.cardView.strokeWidth = if (tab.isActive) 4 else 0
        holder.cardView.setStrokeColor(holder.itemView.context.getColor(R.color.primary))

        // Favicon
        if (tab.favicon.isNotEmpty()) {
            // Placeholder and error both use ic_web, so a slow or failed load looks the same as a
            // tab whose favicon string is empty.
            Glide.with(holder.itemView)
                .load(tab.favicon)
                .placeholder(R.drawable.ic_web)
                .error(R.drawable.ic_web)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgFavicon)
        } else {
            Glide.with(holder.itemView).clear(holder.imgFavicon)
            holder.imgFavicon.setImageResource(R.drawable.ic_web)
        }

        try {
            // Check for a generated preview file in the cache
            val previewFile = File(holder.itemView.context.cacheDir, "tab_previews/preview_${tab.id}.jpg")
            
            // Each branch sets the visibility of all three preview views, because a recycled
            // holder may still show the previous tab's preview or placeholder.
            if (previewFile.exists()) {
                holder.imgPreview?.visibility = View.VISIBLE
                holder.placeholderBg?.visibility = View.GONE
                holder.placeholderIcon?.visibility = View.GONE

                // lastModified as signature so a regenerated preview is reloaded
                if (holder.imgPreview != null) {
                    // Skipping the memory cache makes every bind go back to the disk cache or the
                    // file, so the timestamp signature decides which image is shown.
                    Glide.with(holder.itemView)
                        .`as`(Drawable::class.java)
                        .load(previewFile)
                        .signature(ObjectKey(previewFile.lastModified()))
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .transform(RoundedCorners(24))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(holder.imgPreview)
                }
            } else if (tab.url == "home://") {
                holder.imgPreview?.visibility = View.GONE
                holder.placeholderBg?.visibility = View.VISIBLE
                holder.placeholderIcon?.visibility = View.VISIBLE
                holder.placeholderIcon?.setImageResource(R.drawable.ic_home)
            } else {
                // Default placeholder
                holder.imgPreview?.visibility = View.GONE
                holder.placeholderBg?.visibility = View.VISIBLE
                holder.placeholderIcon?.visibility = View.VISIBLE
                holder.placeholderIcon?.setImageResource(R.drawable.ic_web)
            }
        } catch (e: Exception) {
            // Any exception while checking or loading the preview falls back to showing the
            // placeholder views.
            holder.imgPreview?.visibility = View.GONE
            holder.placeholderBg?.visibility = View.VISIBLE
            holder.placeholderIcon?.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener { onTabAction(tab, TabAction.SWITCH) }
        holder.btnClose.setOnClickListener { onTabAction(tab, TabAction.CLOSE) }
    }
}
