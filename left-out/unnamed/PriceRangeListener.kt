/*
 * Updates the min and max price labels whenever the range slider moves.
 */
package unnamed

import com.app.chromux.store.FilterBottomSheet
import com.google.android.material.slider.RangeSlider

class PriceRangeListener(private val sheet: FilterBottomSheet) : RangeSlider.OnChangeListener {

    override fun onValueChange(slider: RangeSlider, value: Float, fromUser: Boolean) {
        val defaultValue = FilterBottomSheet.DEFAULT_VALUE
        val values: List<Float> = slider.values
        // Assumes the slider has at least two thumbs; toInt truncates, so 1499.9 shows as 1499.
        val minPrice = values[0].toInt()
        val maxPrice = values[1].toInt()
        sheet.txtPriceMin.text = "Min: \u20b9" + minPrice
        sheet.txtPriceMax.text = "Max: \u20b9" + maxPrice
    }
}
