/*
 * Lists festival greeting-card images, each cell with download and share buttons. The adapter
 * keeps a replaceable list, and updateImages swaps it and rebinds all cells. Each holder loads the
 * image with Glide and wires three listeners: image taps report the position, while download and
 * share hand the FestivalImage itself to the caller.
 */
package com.app.chromux.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.bumptech.glide.Glide
import unnamed.FestivalImage

class FestivalImageAdapter(
    private var images: List<FestivalImage>,
    private val onDownloadClick: (FestivalImage) -> Unit,
    private val onShareClick: (FestivalImage) -> Unit,
    private val onImageClick: (Int) -> Unit
) : RecyclerView.Adapter<FestivalImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_festival_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(images[position], position, onDownloadClick, onShareClick, onImageClick)
    }

    override fun getItemCount(): Int = images.size

    /**
     * notifyDataSetChanged rebinds every visible cell, so the positions captured by earlier
     * image-tap listeners are refreshed against the new list.
     */
    fun updateImages(newImages: List<FestivalImage>) {
        images = newImages
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgGreetingCard: ImageView = itemView.findViewById(R.id.imgGreetingCard)
        private val btnDownload: LinearLayout = itemView.findViewById(R.id.btnDownload)
        private val btnShare: LinearLayout = itemView.findViewById(R.id.btnShare)

        fun bind(
            image: FestivalImage,
            position: Int,
            onDownloadClick: (FestivalImage) -> Unit,
            onShareClick: (FestivalImage) -> Unit,
            onImageClick: (Int) -> Unit
        ) {
            // The placeholder shows while loading and the error drawable shows on failure; the
            // image is not cropped or transformed here.
            Glide.with(itemView.context)
                .load(image.url)
                .placeholder(R.drawable.bg_store_image_placeholder)
                .error(R.drawable.ic_image_error)
                .into(imgGreetingCard)

            // The listener sits on the image view, not itemView, so taps elsewhere in the cell do
            // nothing apart from the two buttons.
            imgGreetingCard.setOnClickListener {
                onImageClick(position)
            }

            btnDownload.setOnClickListener {
                onDownloadClick(image)
            }

            btnShare.setOnClickListener {
                onShareClick(image)
            }
        }
    }
}
