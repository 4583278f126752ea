/*
 * Glide callback that checks a loaded news image. It shows the holder's fallback image when the
 * load fails or when the bitmap looks like an icon, a logo or a banner rather than a photo.
 */
package com.app.chromux

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import unnamed.NewsItem

class NewsImageListener(
    private val holder: HomeFragment.NewsAdapter.NewsViewHolder,
    private val newsItem: NewsItem
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        // A new load cannot be started from inside a Glide callback, so the fallback is posted.
        holder.imageView.post { holder.loadFallbackImage(newsItem, holder.imageView) }
        // Returning true tells Glide the failure is handled, so it applies no error handling of
        // its own to the target.
        return true
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val width = resource.width
        val height = resource.height

        val isAlikeIcon = width < 150 && height < 150
        val isSquareLogo = width == height && width < 400
        val hasExtremeRatio = if (width > 0 && height > 0)
            (width.toFloat() / height > 4f || height.toFloat() / width > 4f)
        else false

        // For example, a 300x60 image fails on a 5:1 ratio and on a height under 120, while
        // 640x360 passes every check.
        val isWrongAsset = isAlikeIcon || isSquareLogo || hasExtremeRatio || width < 200 || height < 120

        return if (isWrongAsset) {
            // Posted so the fallback load starts after this callback returns.
            holder.imageView.post {
                holder.loadFallbackImage(newsItem, holder.imageView)
            }
            true
        } else {
            holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            false // Let Glide display the bitmap
        }
    }

}
