/*
 * Inflates the fragment_product_details_sheet layout and confirms it carries the twelve views the
 * product sheet needs. These are the buy and save buttons, the product image, the pros, cons and
 * price-comparison containers, five text fields and a PriceChartView. Both inflate paths end in
 * bind. bind checks the ids in a fixed sequence and throws a NullPointerException naming the first
 * id whose lookup returns null. The root must also be a NestedScrollView, or the cast throws
 * ClassCastException.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.app.chromux.R;
import com.app.chromux.store.PriceChartView;
import com.google.android.material.button.MaterialButton;

import unnamed.FragmentScopes;

public final class FragmentProductDetailsSheetBinding {

  public static FragmentProductDetailsSheetBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root carries no parent-specific layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  public static FragmentProductDetailsSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater's own attach is bypassed so the returned View is always the sheet's root, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.fragment_product_details_sheet, parent, false);
    // With attachToParent true, parent must be non-null; the view is added with the layout params
    // the inflater derived from that parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentProductDetailsSheetBinding bind(View rootView) {
    int id;
    missingId: {
      // The lookups run in this order, so when several ids are absent, the first missing one in
      // this sequence is the one reported.
      id = R.id.btn_sheet_buy;
      MaterialButton btnSheetBuy = (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnSheetBuy == null) {
        break missingId;
      }

      id = R.id.btn_sheet_save;
      MaterialButton btnSheetSave = (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnSheetSave == null) {
        break missingId;
      }

      id = R.id.img_sheet_product;
      ImageView imgSheetProduct = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgSheetProduct == null) {
        break missingId;
      }

      id = R.id.layout_cons_container;
      LinearLayout layoutConsContainer =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutConsContainer == null) {
        break missingId;
      }

      id = R.id.layout_price_comparison;
      LinearLayout layoutPriceComparison =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutPriceComparison == null) {
        break missingId;
      }

      id = R.id.layout_pros_container;
      LinearLayout layoutProsContainer =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutProsContainer == null) {
        break missingId;
      }

      id = R.id.txt_sheet_description;
      TextView txtSheetDescription = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSheetDescription == null) {
        break missingId;
      }

      id = R.id.txt_sheet_platform;
      TextView txtSheetPlatform = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSheetPlatform == null) {
        break missingId;
      }

      id = R.id.txt_sheet_price;
      TextView txtSheetPrice = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSheetPrice == null) {
        break missingId;
      }

      id = R.id.txt_sheet_rating;
      TextView txtSheetRating = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSheetRating == null) {
        break missingId;
      }

      id = R.id.txt_sheet_title;
      TextView txtSheetTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSheetTitle == null) {
        break missingId;
      }

      id = R.id.view_price_chart;
      // A custom view class from the store package; the cast fails unless view_price_chart is
      // inflated as that type or a subclass of it.
      PriceChartView viewPriceChart =
          (PriceChartView) FragmentScopes.findChildViewById(id, rootView);
      if (viewPriceChart == null) {
        break missingId;
      }

      // The root view must be a NestedScrollView
      NestedScrollView rootLayout = (NestedScrollView) rootView;
      return new FragmentProductDetailsSheetBinding();
    }
    // Reached only through a break, with id fixed at the failed lookup. For instance, a missing
    // txt_sheet_price leaves id at R.id.txt_sheet_price, since the later assignments never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
