/*
 * Draws a price series as a smoothed line with a gradient-filled area under it, plus labels for
 * the highest and lowest value. setPrices stores the series, caches its extremes and picks the
 * line color from the first and last values. Both onSizeChanged and setPrices rebuild the fill
 * gradient from the current line color, so the fill always tracks the line. onDraw maps each value
 * into the padded area and builds the line and fill paths together. Nothing is drawn until
 * setPrices receives a non-empty array.
 */
package com.app.chromux.store

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

import com.app.chromux.R

class PriceChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Stays empty until setPrices is called, and onDraw returns early while it is empty.
     */
    private var prices: FloatArray = floatArrayOf()
    
    /**
     * The color set here is only the starting line color: setPrices may replace it, and
     * updateGradient derives the fill colors from whatever it holds at that moment.
     */
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.parseColor("#4CAF50")
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    
    /**
     * Gets its shader only from updateGradient, so it has no gradient before the first size change
     * or setPrices call on a laid-out view.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.text_secondary)
        textSize = 32f
        textAlign = Paint.Align.LEFT
    }
    
    /**
     * Reused on every draw and reset at the start of onDraw, so no path objects are allocated
     * while drawing.
     */
    private val linePath = Path()
    private val fillPath = Path()
    
    /**
     * Cached by setPrices so onDraw can normalize values without rescanning the array on every
     * frame.
     */
    private var maxPrice = 0f
    private var minPrice = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient spans the full view height, so it has to be rebuilt whenever the height
        // changes.
        updateGradient(h)
    }

    /**
     * Builds a vertical gradient from the line color at alpha 100 out of 255 at the top to fully
     * transparent at the bottom. It reads linePaint.color, so it must run after any color change.
     */
    private fun updateGradient(height: Int) {
        val colorStart = linePaint.color
        val alpha = 100
        val gradientColorStart = Color.argb(alpha, Color.red(colorStart), Color.green(colorStart), Color.blue(colorStart))
        val gradientColorEnd = Color.argb(0, Color.red(colorStart), Color.green(colorStart), Color.blue(colorStart))
        
        fillPaint.shader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            gradientColorStart, gradientColorEnd, Shader.TileMode.CLAMP
        )
    }

    fun setPrices(prices: FloatArray) {
        // An empty array is ignored, so the previous series and color stay in place.
        if (prices.isEmpty()) return
        
        this.prices = prices
        maxPrice = prices.maxOrNull() ?: 0f
        minPrice = prices.minOrNull() ?: 0f
        
        // Determine if price is dropping or rising at the end
        if (prices.size >= 2) {
            // Only the first and last values are compared and everything in between is ignored, so
            // [100, 300, 90] counts as dropping. A single value leaves the color unchanged.
            val isDropping = prices.last() < prices.first()
            val isRising = prices.last() > prices.first()
            
            linePaint.color = when {
                isDropping -> Color.parseColor("#4CAF50") // Green
                isRising -> Color.parseColor("#F44336")   // Red
                else -> Color.parseColor("#4CAF50")
            }
        }
        
        // Before layout the width and height are 0; in that case onSizeChanged builds the gradient
        // later and picks up the new color then.
        if (width > 0 && height > 0) {
            updateGradient(height)
        }
        
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (prices.isEmpty()) return

        val w = width.toFloat()
        val h = height.toFloat()
        val paddingH = 40f
        val paddingV = 40f
        val drawWidth = w - paddingH * 2
        val drawHeight = h - paddingV * 2

        linePath.reset()
        fillPath.reset()

        // With n points there are n-1 gaps across drawWidth. For example, a width of 1080 and 30
        // prices gives (1080-80)/29 ≈ 34.5 px per step. coerceAtLeast stops a single point from
        // dividing by zero.
        val xStep = drawWidth / (prices.size - 1).coerceAtLeast(1)
        
        // Normalize prices to 0..1 range
        val range = maxPrice - minPrice
        // For a flat series the range is 0. Dividing by 1 instead maps every point to the bottom
        // edge.
        val normalizedRange = if (range == 0f) 1f else range
        
        var currentX = paddingH
        // Screen y grows downward, so the minimum maps to the bottom (paddingV+drawHeight) and the
        // maximum to paddingV. For example, with a height of 400 the drawHeight is 320, and a
        // price halfway between min and max lands at 40+320-160 = 220.
        var currentY = paddingV + drawHeight - ((prices[0] - minPrice) / normalizedRange * drawHeight)
        
        // The fill starts on the baseline under the first point, so closing the path later
        // encloses the area under the curve.
        fillPath.moveTo(currentX, paddingV + drawHeight)
        linePath.moveTo(currentX, currentY)
        fillPath.lineTo(currentX, currentY)

        for (i in 1 until prices.size) {
            val nextX = paddingH + (i * xStep)
            val nextY = paddingV + drawHeight - ((prices[i] - minPrice) / normalizedRange * drawHeight)
            
            val cpX = (nextX + currentX) / 2 // Control point for smooth curve
            
            // Both control points sit at the midpoint x, one at the current y and one at the next
            // y. Each segment therefore leaves and enters its points horizontally and stays
            // between the two y values, so the curve never overshoots the min..max band.
            linePath.cubicTo(cpX, currentY, cpX, nextY, nextX, nextY)
            fillPath.cubicTo(cpX, currentY, cpX, nextY, nextX, nextY)
            
            currentX = nextX
            currentY = nextY
        }

        // Drops from the last point back to the baseline so that close() seals the area.
        fillPath.lineTo(currentX, paddingV + drawHeight)
        fillPath.close()

        // The fill is drawn before the line so the line stays on top of it.
        canvas.drawPath(fillPath, fillPaint)
        canvas.drawPath(linePath, linePaint)
        
        // Draw Max and Min labels
        val formatCurr: (Float) -> String = { p -> "₹${p.toInt()}" }
        // The max label's baseline is 30 px from the top, and the min label sits 30 px below the
        // plot bottom (h-10). toInt truncates, so 4999.9 is shown as ₹4999.
        canvas.drawText(formatCurr(maxPrice), paddingH, 30f, textPaint)
        canvas.drawText(formatCurr(minPrice), paddingH, paddingV + drawHeight + 30f, textPaint)
    }
}
