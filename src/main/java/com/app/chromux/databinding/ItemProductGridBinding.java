/*
 * Inflates item_product_grid and checks that the grid tile holds its save icon, product image, and
 * discount, platform, price, rating and title texts, with a MaterialCardView root. bind tests each
 * child in order, leaves the labeled block at the first absent one and throws NullPointerException
 * naming it. When all are present, it casts the root and returns a binding with no fields.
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

public final class ItemProductGridBinding {
  @NonNull
  public static ItemProductGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductGridBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    // Every path out of this block is either a return or a break that sets id, which is why id is
    // definitely assigned at the throw.
    missingId: {
      // The save control is cast to ImageView. Checking starts here, so a missing save icon is
      // reported ahead of any other missing child.
      ImageView btnGridSave = (ImageView) FragmentScopes.findChildViewById(R.id.btn_grid_save, rootView);
      if (btnGridSave == null) {
        id = R.id.btn_grid_save;
        break missingId;
      }

      ImageView imgGridProduct = (ImageView) FragmentScopes.findChildViewById(R.id.img_grid_product, rootView);
      if (imgGridProduct == null) {
        id = R.id.img_grid_product;
        break missingId;
      }

      TextView txtGridDiscount = (TextView) FragmentScopes.findChildViewById(R.id.txt_grid_discount, rootView);
      if (txtGridDiscount == null) {
        id = R.id.txt_grid_discount;
        break missingId;
      }

      TextView txtGridPlatform = (TextView) FragmentScopes.findChildViewById(R.id.txt_grid_platform, rootView);
      if (txtGridPlatform == null) {
        id = R.id.txt_grid_platform;
        break missingId;
      }

      TextView txtGridPrice = (TextView) FragmentScopes.findChildViewById(R.id.txt_grid_price, rootView);
      if (txtGridPrice == null) {
        id = R.id.txt_grid_price;
        break missingId;
      }

      TextView txtGridRating = (TextView) FragmentScopes.findChildViewById(R.id.txt_grid_rating, rootView);
      if (txtGridRating == null) {
        id = R.id.txt_grid_rating;
        break missingId;
      }

      TextView txtGridTitle = (TextView) FragmentScopes.findChildViewById(R.id.txt_grid_title, rootView);
      if (txtGridTitle == null) {
        id = R.id.txt_grid_title;
        break missingId;
      }

      // Fails with ClassCastException if the root is any other class. Reached only when all seven
      // children are present.
      MaterialCardView root = (MaterialCardView) rootView;

      return new ItemProductGridBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
