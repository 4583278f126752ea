/*
 * Inflates or wraps the filter sheet layout and checks that it contains every expected control
 * with the expected type: the apply and clear controls, the brand and platform sections, the
 * rating and sort radio groups with their buttons, the price range slider and the min and max
 * price labels. Both inflate overloads route through bind, which throws on the first missing ID.
 * The object it returns has no fields and keeps no reference to the root or its children.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.RangeSlider;

import unnamed.FragmentScopes;

/**
 * Has only the implicit no-argument constructor and holds no state, so any two instances are
 * interchangeable.
 */
public final class FragmentFilterSheetBinding {
  @NonNull
  public static FragmentFilterSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since the root is added with parent.addView
   * after inflating with attach false.
   */
  @NonNull
  public static FragmentFilterSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_filter_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each found view is cast to its expected type, so an ID that sits on a different widget class
   * throws ClassCastException. btn_filter_clear only has to be a TextView. The lookups run in
   * alphabetical ID order: if radio_rating_4 and txt_price_min are both missing, radio_rating_4 is
   * the one reported.
   */
  @NonNull
  public static FragmentFilterSheetBinding bind(@NonNull View rootView) {
    // Every required view must be present; otherwise the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.btn_filter_apply;
      MaterialButton btnFilterApply = (MaterialButton) FragmentScopes.requireView(id, rootView);
      if (btnFilterApply == null) {
        break missingId;
      }

      id = R.id.btn_filter_clear;
      TextView btnFilterClear = (TextView) FragmentScopes.requireView(id, rootView);
      if (btnFilterClear == null) {
        break missingId;
      }

      id = R.id.layout_filter_brands;
      LinearLayout layoutFilterBrands = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (layoutFilterBrands == null) {
        break missingId;
      }

      id = R.id.layout_filter_platforms;
      LinearLayout layoutFilterPlatforms = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (layoutFilterPlatforms == null) {
        break missingId;
      }

      id = R.id.radio_group_rating;
      RadioGroup radioGroupRating = (RadioGroup) FragmentScopes.requireView(id, rootView);
      if (radioGroupRating == null) {
        break missingId;
      }

      id = R.id.radio_group_sort;
      RadioGroup radioGroupSort = (RadioGroup) FragmentScopes.requireView(id, rootView);
      if (radioGroupSort == null) {
        break missingId;
      }

      id = R.id.radio_rating_3;
      RadioButton radioRating3 = (RadioButton) FragmentScopes.requireView(id, rootView);
      if (radioRating3 == null) {
        break missingId;
      }

      id = R.id.radio_rating_4;
      RadioButton radioRating4 = (RadioButton) FragmentScopes.requireView(id, rootView);
      if (radioRating4 == null) {
        break missingId;
      }

      id = R.id.radio_rating_all;
      RadioButton radioRatingAll = (RadioButton) FragmentScopes.requireView(id, rootView);
      if (radioRatingAll == null) {
        break missingId;
      }

      id = R.id.radio_sort_price_high;
      RadioButton radioSortPriceHigh = (RadioButton) FragmentScopes.requireView(id, rootView);
      if (radioSortPriceHigh == null) {
        break missingId;
      }

      id = R.id.radio_sort_price_low;
      RadioButton radioSortPriceLow = (RadioButton) FragmentScopes.requireView(id, rootView);
      if (radioSortPriceLow == null) {
        break missingId;
      }

      id = R.id.radio_sort_rating;
      RadioButton radioSortRating = (RadioButton) FragmentScopes.requireView(id, rootView);
      if (radioSortRating == null) {
        break missingId;
      }

      id = R.id.radio_sort_relevance;
      RadioButton radioSortRelevance = (RadioButton) FragmentScopes.requireView(id, rootView);
      if (radioSortRelevance == null) {
        break missingId;
      }

      id = R.id.slider_price_range;
      RangeSlider sliderPriceRange = (RangeSlider) FragmentScopes.requireView(id, rootView);
      if (sliderPriceRange == null) {
        break missingId;
      }

      id = R.id.txt_price_max;
      TextView txtPriceMax = (TextView) FragmentScopes.requireView(id, rootView);
      if (txtPriceMax == null) {
        break missingId;
      }

      id = R.id.txt_price_min;
      TextView txtPriceMin = (TextView) FragmentScopes.requireView(id, rootView);
      if (txtPriceMin == null) {
        break missingId;
      }

      // This cast requires the root to be a LinearLayout. Any other root type throws
      // ClassCastException before a binding is returned.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // Reached only after all sixteen lookups succeed, so getting an instance back shows the
      // layout passed every check.
      return new FragmentFilterSheetBinding();
    }
    // Control arrives here only through a break, with id holding the first lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
