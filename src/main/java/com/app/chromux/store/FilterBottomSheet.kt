/*
 * Shows a bottom sheet for editing search filters: a price range slider, brand and platform
 * checkboxes, a minimum-rating choice and a sort order. onViewCreated first looks up the widgets,
 * then wires the slider's price labels, then builds one checkbox per brand and platform name, and
 * finally copies the values from filters into the widgets. The lateinit widget fields are valid
 * only after that lookup. The clear and apply buttons are handed to FilterClickListener, which
 * gets this fragment and an action code.
 */
package com.app.chromux.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.app.chromux.R
import com.app.chromux.store.model.SearchFilters
import com.app.chromux.store.model.SortOption
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.slider.RangeSlider
import unnamed.AiStoreViewModel
import unnamed.FilterClickListener

class FilterBottomSheet : BottomSheetDialogFragment() {

    /**
     * The store's view model, shared with the AiStoreFragment that shows this sheet. The sheet
     * opens set to its searchFilters, and the brand and platform boxes list those of the products
     * shown so far.
     */
    internal val storeViewModel by lazy { ViewModelProvider(requireParentFragment())[AiStoreViewModel::class.java] }
    val filters: SearchFilters by lazy { storeViewModel.searchFilters }
    val brands: List<String> by lazy { storeViewModel.knownProducts().map { it.brand }.filter { it.isNotEmpty() }.distinct() }
    val platforms: List<String> by lazy { storeViewModel.knownProducts().map { it.platform }.filter { it.isNotEmpty() }.distinct() }

    /**
     * These are assigned in onViewCreated and must not be read before it runs.
     */
    lateinit var sliderPrice: RangeSlider
    lateinit var layoutBrands: LinearLayout
    lateinit var radioGroupRating: RadioGroup
    lateinit var layoutPlatforms: LinearLayout
    lateinit var minPriceText: TextView
    lateinit var maxPriceText: TextView

    /**
     * Checkboxes are keyed by their label so the preset loops further down can tick each one by
     * name.
     */
    val brandChecks = mutableMapOf<String, CheckBox>()
    val platformChecks = mutableMapOf<String, CheckBox>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_filter_sheet, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        sliderPrice = view.findViewById(R.id.slider_price_range)
        layoutBrands = view.findViewById(R.id.layout_filter_brands)
        radioGroupRating = view.findViewById(R.id.radio_group_rating)
        layoutPlatforms = view.findViewById(R.id.layout_filter_platforms)
        minPriceText = view.findViewById(R.id.txt_price_min)
        maxPriceText = view.findViewById(R.id.txt_price_max)

        // The labels follow the slider as it moves, dropping the fraction, so 1499.7 shows as
        // ₹1499.
        sliderPrice.addOnChangeListener { slider: RangeSlider, _: Float, _: Boolean ->
            val values = slider.values
            minPriceText.text = "₹${values[0].toInt()}"
            maxPriceText.text = "₹${values[1].toInt()}"
        }

        LayoutInflater.from(requireContext())
        for (brand in brands) {
            val cb = CheckBox(requireContext())
            cb.text = brand
            layoutBrands.addView(cb)
            brandChecks[brand] = cb
        }
        for (platform in platforms) {
            val cb = CheckBox(requireContext())
            cb.text = platform
            layoutPlatforms.addView(cb)
            platformChecks[platform] = cb
        }

        val saved = filters
        try {
            // If setting the saved range throws, the slider falls back to 0 through 50000.
            sliderPrice.values = listOf(saved.minPrice.toFloat(), saved.maxPrice.toFloat())
        } catch (e: Exception) {
            sliderPrice.values = listOf(0f, 50000f)
        }

        // A box is ticked only when its exact label is in the saved set.
        for ((brand, cb) in brandChecks) cb.isChecked = saved.brands.contains(brand)
        for ((platform, cb) in platformChecks) cb.isChecked = saved.platforms.contains(platform)

        // Only exactly 4.0 or 3.0 picks a rating button; any other value, such as 3.5, selects the
        // all-ratings option.
        when (saved.minRating) {
            4.0f -> radioGroupRating.check(R.id.radio_rating_4)
            3.0f -> radioGroupRating.check(R.id.radio_rating_3)
            else -> radioGroupRating.check(R.id.radio_rating_all)
        }

        // The lookup is nullable, so presetting the sort order is skipped when the layout has no
        // sort group.
        val sortGroup = this.view?.findViewById<RadioGroup>(R.id.radio_group_sort)
        if (sortGroup != null) {
            when (saved.sortBy) {
                SortOption.RELEVANCE -> sortGroup.check(R.id.radio_sort_relevance)
                SortOption.PRICE_LOW -> sortGroup.check(R.id.radio_sort_price_low)
                SortOption.PRICE_HIGH -> sortGroup.check(R.id.radio_sort_price_high)
                SortOption.RATING -> sortGroup.check(R.id.radio_sort_rating)
                else -> {
                    sortGroup.check(R.id.radio_sort_relevance)
                }
            }
        }

        // Both buttons use the same listener type, told apart by the code: 0 for clear and 1 for
        // apply.
        view.findViewById<View>(R.id.btn_filter_clear)
            .setOnClickListener(FilterClickListener(this, 0))
        view.findViewById<View>(R.id.btn_filter_apply)
            .setOnClickListener(FilterClickListener(this, 1))
    }
}
