/*
 * Shows a drawable under a Matrix that the view owns and reassigns to imageMatrix after every
 * change. The image is fitted to the view on the first layout, and after that pinch, double-tap
 * and one-finger drag change it. currentScale records zoom relative to that fitted state, where 1
 * means fitted. Pinch and the double-tap animation update currentScale and the matrix together so
 * the two stay in step. Touch events go first to the scale and gesture detectors, then to the drag
 * code, which pans only while zoomed above 1. When an animation ends at or below 1, the image is
 * refitted, which resets both matrix and scale.
 */
package com.app.chromux.ui.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

import unnamed.TouchMode

/**
 * An ImageView that supports pinch-and-pan zoom through Matrix transformations.
 */
class ZoomableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The single source of truth for the image transform; every change is made to this object and
     * then pushed to the view through imageMatrix.
     */
    private val matrix = Matrix()

    init {
        super.setScaleType(ScaleType.MATRIX)
    }

    /**
     * Ignores the requested type, so any caller, including the superclass constructor, leaves the
     * view in MATRIX mode.
     */
    override fun setScaleType(scaleType: ScaleType) {
        // Enforce scaleType to be MATRIX for custom pan/zoom handling
        super.setScaleType(ScaleType.MATRIX)
    }

    /**
     * Set after the first successful fit, so later layouts keep the user's zoom and pan instead of
     * refitting.
     */
    private var fitApplied = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!fitApplied && drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0 && width > 0 && height > 0) {
            fitImageToView()
            fitApplied = true
        }
    }

    /**
     * Returns without change when there is no drawable or it reports a non-positive intrinsic
     * size.
     */
    private fun fitImageToView() {
        val d = drawable ?: return
        val dh = d.intrinsicHeight.toFloat()
        val dw = d.intrinsicWidth.toFloat()
        val width = width.toFloat()
        val height = height.toFloat()

        if (dw <= 0 || dh <= 0) return

        // The fitted state is defined as scale 1, so the double-tap and pinch limits are measured
        // from here.
        currentScale = 1f
        matrix.reset()

        // The smaller ratio keeps the whole image inside the view; a 1000×500 drawable in a
        // 500×500 view gives min(0.5, 1.0) = 0.5.
        val scale = min(width / dw, height / dh)
        matrix.postScale(scale, scale)
        // The scaled image is centred in the view.
        matrix.postTranslate((width - dw * scale) / 2f, (height - dh * scale) / 2f)
        matrix.getValues(FloatArray(9))

        imageMatrix = matrix
    }

    private var touchMode = TouchMode.NONE
    private val startPoint = PointF()
    private val lastPoint = PointF()
    /**
     * Relative zoom kept in step with the matrix; pinch keeps it within minScale..maxScale.
     */
    private var currentScale = 1.0f
    private val minScale = 1.0f
    private val maxScale = 5.0f

    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    /**
     * Double-tap toggles: when zoomed in it animates back to 1 about the view center, otherwise to
     * 2.5 about the tapped point. A confirmed single tap is forwarded as a click, so a click
     * listener set on the view still fires although onTouchEvent consumes every event.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (currentScale > 1f) {
                animateToScale(1f, PointF(width / 2f, height / 2f))
            } else {
                animateToScale(2.5f, PointF(e.x, e.y))
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            performClick()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event before the drag code, so a pinch updates scale in the
        // same pass.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        val curr = PointF(event.x, event.y)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastPoint.set(curr)
                startPoint.set(lastPoint)
                touchMode = TouchMode.DRAG
            }
            MotionEvent.ACTION_MOVE -> {
                // Panning is allowed only while zoomed in; at the fitted scale moves are ignored.
                if (touchMode == TouchMode.DRAG && currentScale > minScale) {
                    val dx = curr.x - lastPoint.x
                    val dy = curr.y - lastPoint.y
                    // Any movement asks the parent to stop intercepting, so a scrolling container
                    // does not take the drag while the image is zoomed.
                    if (abs(dx) > 0f || abs(dy) > 0f) {
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }

                    val values = FloatArray(9)
                    matrix.getValues(values)
                    val transX = values[Matrix.MTRANS_X]
                    val transY = values[Matrix.MTRANS_Y]

                    // Scaled size is intrinsic size times the matrix scale, which includes both
                    // the fit scale and the relative zoom.
                    val actualWidth = drawable.intrinsicWidth * values[Matrix.MSCALE_X]
                    val actualHeight = drawable.intrinsicHeight * values[Matrix.MSCALE_Y]
                    val viewWidth = width.toFloat()
                    val viewHeight = height.toFloat()

                    val limitedDx = clampTranslation(transX, dx, actualWidth, viewWidth)
                    val limitedDy = clampTranslation(transY, dy, actualHeight, viewHeight)

                    if (limitedDx != 0f || limitedDy != 0f) {
                        matrix.postTranslate(limitedDx, limitedDy)
                    }

                    // Advances the reference point only when a drag step was handled, so each move
                    // applies only the change since the last one.
                    lastPoint.set(curr.x, curr.y)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                touchMode = TouchMode.NONE
            }
        }

        imageMatrix = matrix
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * Returns the offset to apply this step. The allowed range is [0, view−image] when the image
     * is smaller, else [view−image, 0]. If the current translation is already outside, it returns
     * the jump back to the nearest bound and ignores delta. For example, view 500 and image 800
     * give the range [−300, 0], so a translation of 20 returns −20, while −100 returns delta
     * unchanged.
     */
    private fun clampTranslation(currentTrans: Float, delta: Float, imageSizeScaled: Float, viewSize: Float): Float {
        var minTrans: Float
        var maxTrans: Float

        if (imageSizeScaled <= viewSize) {
            minTrans = 0f
            maxTrans = viewSize - imageSizeScaled
        } else {
            minTrans = viewSize - imageSizeScaled
            maxTrans = 0f
        }

        return when {
            currentTrans < minTrans -> -currentTrans + minTrans
            currentTrans > maxTrans -> -currentTrans + maxTrans
            else -> delta
        }
    }

    /**
     * Zooms at once about the view center by factor, within the pinch limits (the player's zoom
     * buttons). Back at 1 the image is refitted, since panning is off at that scale.
     */
    fun zoomBy(factor: Float) {
        val target = (currentScale * factor).coerceIn(minScale, maxScale)
        matrix.postScale(target / currentScale, target / currentScale, width / 2f, height / 2f)
        currentScale = target
        if (currentScale <= minScale) fitImageToView()
        imageMatrix = matrix
    }

    /**
     * Runs on the main looper, posting itself again each frame until 250 ms have passed.
     */
    private fun animateToScale(targetScale: Float, pivot: PointF) {
        val startScale = currentScale
        val endScale = targetScale
        val duration = 250L
        val startTime = System.currentTimeMillis()

        val handler = androidx.core.os.HandlerCompat.createAsync(android.os.Looper.getMainLooper())
        val animRunnable = object : Runnable {
            override fun run() {
                val elapsed = System.currentTimeMillis() - startTime
                val rawProgress = (elapsed.toFloat() / duration).coerceIn(0f, 1f)
                // Ease-out cubic interpolation
                val interpolatedProgress = 1f - (1f - rawProgress).pow(3)

                val newScale = startScale + (endScale - startScale) * interpolatedProgress
                // postScale compounds, so each frame applies only the ratio to the previous scale.
                // Going from 1 to 2.5, at half time the eased progress is 0.875 and the scale is 1
                // + 1.5 × 0.875 = 2.3125.
                val deltaScale = newScale / currentScale
                currentScale = newScale
                matrix.postScale(deltaScale, deltaScale, pivot.x, pivot.y)
                imageMatrix = matrix

                if (rawProgress < 1f) {
                    handler.post(this)
                } else {
                    // Ending at or below 1 refits the image, which drops any translation left from
                    // zooming.
                    if (currentScale <= minScale) {
                        fitImageToView()
                    }
                }
            }
        }
        handler.post(animRunnable)
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor = detector.scaleFactor
            val targetScale = currentScale * scaleFactor
            // Keeps the cumulative zoom within 1..5 and applies only the factor that reaches the
            // clamped value. At 4.5 with a factor of 1.2, 5.4 is clamped to 5, so 5/4.5 ≈ 1.11 is
            // applied. At a limit the factor is 1 and nothing changes.
            val clampedTarget = targetScale.coerceIn(minScale, maxScale)
            val finalScaleFactor = clampedTarget / currentScale

            if (finalScaleFactor != 1.0f) {
                currentScale = clampedTarget
                matrix.postScale(finalScaleFactor, finalScaleFactor, detector.focusX, detector.focusY)
                imageMatrix = matrix
            }
            return true
        }
    }
}
