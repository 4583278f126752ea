/*
 * Handles taps on a ZoomableImageView. A double tap toggles between fitted and zoomed, and a
 * confirmed single tap is forwarded as a click.
 */
package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import com.app.chromux.ui.view.ZoomableImageView

internal class ZoomGestureListener(private val imageView: ZoomableImageView) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        // Above minScale, the image resets and refits. Otherwise the scale becomes half of
        // maxScale, applied around the tap point.
        if (imageView.currentScale > imageView.minScale) {
            imageView.currentScale = imageView.minScale
            imageView.fitImageToView()
        } else {
            imageView.currentScale = imageView.maxScale / 2
            val mat = imageView.zoomMatrix
            // postScale multiplies the existing matrix; with maxScale 4 and the image at minScale,
            // it scales by 2 around (e.x, e.y).
            mat.postScale(imageView.currentScale, imageView.currentScale, e.x, e.y)
            imageView.setImageMatrix(mat)
        }
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        imageView.performClick()
        return true
    }
}
