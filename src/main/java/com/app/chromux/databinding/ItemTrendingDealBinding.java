/*
 * Inflates item_trending_deal and verifies that its four required children are present under a
 * MaterialCardView root. The returned binding holds no views. It can only be built when every
 * lookup in bind found its view, so a layout that does not match fails during inflation.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemTrendingDealBinding {
  @NonNull
  public static ItemTrendingDealBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root: no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrendingDealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply LayoutParams while the
    // inflated root stays the return value; attaching is done separately below.
    View root = inflater.inflate(R.layout.item_trending_deal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrendingDealBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // The lookups run in a fixed order, and the first null one breaks out with id set to its ID.
    // If both txt_trending_price and txt_trending_title are absent, the message names
    // txt_trending_price, because it is checked first.
    missingId: {
      id = R.id.img_trending_deal;
      ImageView imgTrendingDeal = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgTrendingDeal == null) {
        break missingId;
      }

      id = R.id.txt_trending_category;
      TextView txtTrendingCategory = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTrendingCategory == null) {
        break missingId;
      }

      id = R.id.txt_trending_price;
      TextView txtTrendingPrice = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTrendingPrice == null) {
        break missingId;
      }

      id = R.id.txt_trending_title;
      TextView txtTrendingTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTrendingTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is any other view type, and this is checked only
      // after all four children were found.
      MaterialCardView root = (MaterialCardView) rootView;
      return new ItemTrendingDealBinding();
    }
    // Reached only through a break; converts the failing ID into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
