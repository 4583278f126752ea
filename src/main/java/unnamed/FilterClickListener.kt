/*
 * Handles the filter sheet's buttons: action 0 resets every control to its default, and any other
 * action reads the slider, checkboxes and radio groups into a SearchFilters value, hands it to the
 * store's view model and dismisses the sheet.
 */
package unnamed

import android.view.View
import android.widget.RadioGroup
import com.app.chromux.R
import com.app.chromux.store.FilterBottomSheet
import com.app.chromux.store.model.SearchFilters
import com.app.chromux.store.model.SortOption

class FilterClickListener(
    private val sheet: FilterBottomSheet,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // Exceptions from setValues are swallowed, so the checkbox and radio resets after it
            // still run.
            0 -> {
                // Reset slider to full range
                try { sheet.sliderPrice.setValues(listOf(0f, 50000f)) } catch (ignored: Exception) {}
                // Uncheck all
                sheet.brandChecks.values.forEach { it.isChecked = false }
                sheet.platformChecks.values.forEach { it.isChecked = false }
                sheet.radioGroupRating.check(R.id.radio_rating_all)
                // Reached through the sheet's view, so nothing happens when it is null.
                sheet.view?.findViewById<RadioGroup>(R.id.radio_group_sort)?.check(R.id.radio_sort_relevance)
            }

            else -> {
                // Apply filters
                val minPrice = sheet.sliderPrice.values[0].toInt()
                val maxPrice = sheet.sliderPrice.values[1].toInt()
                // Keys of checked boxes are copied into new sets that later checkbox changes do
                // not alter.
                val selectedBrands = sheet.brandChecks.filterValues { it.isChecked }.keys.toMutableSet()
                val selectedPlatforms = sheet.platformChecks.filterValues { it.isChecked }.keys.toMutableSet()
                // Only the 3 and 4 buttons set a minimum; anything else gives 0.
                val minRating = when (sheet.radioGroupRating.checkedRadioButtonId) {
                    R.id.radio_rating_3 -> 3.0f
                    R.id.radio_rating_4 -> 4.0f
                    else -> 0.0f
                }
                // A null view or no checked button falls back to RELEVANCE.
                val sortOption = when (sheet.view?.findViewById<RadioGroup>(R.id.radio_group_sort)?.checkedRadioButtonId) {
                    R.id.radio_sort_price_low -> SortOption.PRICE_LOW
                    R.id.radio_sort_price_high -> SortOption.PRICE_HIGH
                    R.id.radio_sort_rating -> SortOption.RATING
                    else -> SortOption.RELEVANCE
                }
                // The store's next searches use these filters.
                sheet.storeViewModel.searchFilters = SearchFilters(
                    minPrice,
                    maxPrice,
                    selectedBrands,
                    minRating,
                    selectedPlatforms,
                    sortOption
                )
                sheet.dismiss()
            }
        }
    }
}
