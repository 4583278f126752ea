/*
 * Shows festival images in a carousel: each cell loads its FestivalImage URL with Glide and
 * reports taps by list position through onImageClick.
 */
package com.app.chromux.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.bumptech.glide.Glide
import unnamed.FestivalImage

class CarouselImageAdapter(
    private var images: List<FestivalImage>,
    private val onImageClick: (Int) -> Unit
) : RecyclerView.Adapter<CarouselImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_carousel_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(images[position], position, onImageClick)
    }

    override fun getItemCount(): Int = images.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgCarousel: ImageView = itemView.findViewById(R.id.imgCarousel)

        fun bind(image: FestivalImage, position: Int, onImageClick: (Int) -> Unit) {
            // Glide shows the placeholder drawable while the request runs and the error drawable
            // if loading fails; binding into the same ImageView again replaces any earlier request
            // for that view, which matters when holders are recycled.
            Glide.with(itemView.context)
                .load(image.url)
                .placeholder(R.drawable.bg_store_image_placeholder)
                .error(R.drawable.ic_image_error)
                .centerCrop()
                .into(imgCarousel)

            // The index captured at bind time is passed, not the FestivalImage, so the receiver
            // must index into the same list.
            itemView.setOnClickListener {
                onImageClick(position)
            }
        }
    }
}
