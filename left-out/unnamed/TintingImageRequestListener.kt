/*
 * Image request listener for a single view. A successful load goes to handleResource unchanged,
 * while a failed load tints the view with the text_secondary color. Both type values take the same
 * path.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.app.chromux.R
import com.bumptech.glide.load.engine.GlideException

class TintingImageRequestListener(
    private val imageView: ImageView,
    private val type: Int
) : GlideRequestListener<Any> {

    override fun onResourceReady(
        resource: Any,
        model: Any,
        target: GlideTarget<*>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = when (type) {
        // The resource must be a Drawable; any other type makes this cast throw.
        0 -> handleResource(resource as Drawable, model, target, dataSource, isFirstResource)
        else -> handleResource(resource as Drawable, model, target, dataSource, isFirstResource)
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: GlideTarget<*>,
        isFirstResource: Boolean
    ): Boolean = when (type) {
        0 -> {
            // The tint is set only on failure, so only the view's failed state is recoloured.
            imageView.imageTintList = ColorResolver.getColorStateList(imageView.context, R.color.text_secondary)
            false
        }
        else -> {
            imageView.imageTintList = ColorResolver.getColorStateList(imageView.context, R.color.text_secondary)
            false
        }
    }

    fun handleResource(
        resource: Drawable,
        model: Any,
        target: GlideTarget<*>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = when (type) {
        // Always false for both type values, and onResourceReady returns the same value.
        0 -> {
            false
        }
        else -> false
    }
}
