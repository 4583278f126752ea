/*
 * Binds the item_store_grid_product card, which requires eight children. Two are ImageViews: a
 * save button and a product image. Six are TextViews: discount, original price, platform badge,
 * price, rating and title. inflate always ends in bind, so a layout missing any of them fails at
 * inflation time rather than later in the caller.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemStoreGridProductBinding {
  public static ItemStoreGridProductBinding bind(View rootView) {
    int id;
    // The checks run in id-name order and stop at the first null. For example, a layout lacking
    // txt_price and txt_title reports only txt_price, because id is left at that lookup when the
    // break jumps out.
    missingId: {
      id = R.id.btn_save;
      // btn_save only needs to be an ImageView or a subclass; any other class throws
      // ClassCastException rather than the missing-id error.
      ImageView btnSave = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.img_product;
      ImageView imgProduct = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgProduct == null) {
        break missingId;
      }

      id = R.id.txt_discount;
      TextView txtDiscount = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtDiscount == null) {
        break missingId;
      }

      id = R.id.txt_original_price;
      TextView txtOriginalPrice = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtOriginalPrice == null) {
        break missingId;
      }

      id = R.id.txt_platform_badge;
      TextView txtPlatformBadge = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtPlatformBadge == null) {
        break missingId;
      }

      id = R.id.txt_price;
      TextView txtPrice = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_rating;
      TextView txtRating = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtRating == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTitle == null) {
        break missingId;
      }

      // The MaterialCardView cast runs only after all eight lookups succeed.
      MaterialCardView root = (MaterialCardView) rootView;
      return new ItemStoreGridProductBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemStoreGridProductBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemStoreGridProductBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_store_grid_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
