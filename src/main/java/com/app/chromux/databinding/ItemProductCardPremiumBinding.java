/*
 * Inflates item_product_card_premium and confirms it holds the buy-now MaterialButton, the product
 * image, and platform, price, rating and title texts, under a MaterialCardView root. Either
 * inflate overload hands the root to bind. bind stops at the first missing child in that order and
 * throws NullPointerException with its resource name. The returned binding keeps no view
 * references.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemProductCardPremiumBinding {
  @NonNull
  public static ItemProductCardPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root stays detached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductCardPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false gives the root layout params suited to that
    // parent. Attaching, if requested, is the addView call below.
    View root = inflater.inflate(R.layout.item_product_card_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductCardPremiumBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // A child found under this id that is not a MaterialButton throws ClassCastException rather
      // than the missing-view error.
      MaterialButton btnBuyNow = (MaterialButton) FragmentScopes.findChildViewById(R.id.btn_buy_now, rootView);
      if (btnBuyNow == null) {
        id = R.id.btn_buy_now;
        break missingId;
      }

      ImageView imgProduct = (ImageView) FragmentScopes.findChildViewById(R.id.img_product, rootView);
      if (imgProduct == null) {
        id = R.id.img_product;
        break missingId;
      }

      TextView txtProductPlatform = (TextView) FragmentScopes.findChildViewById(R.id.txt_product_platform, rootView);
      if (txtProductPlatform == null) {
        id = R.id.txt_product_platform;
        break missingId;
      }

      TextView txtProductPrice = (TextView) FragmentScopes.findChildViewById(R.id.txt_product_price, rootView);
      if (txtProductPrice == null) {
        id = R.id.txt_product_price;
        break missingId;
      }

      TextView txtProductRating = (TextView) FragmentScopes.findChildViewById(R.id.txt_product_rating, rootView);
      if (txtProductRating == null) {
        id = R.id.txt_product_rating;
        break missingId;
      }

      TextView txtProductTitle = (TextView) FragmentScopes.findChildViewById(R.id.txt_product_title, rootView);
      if (txtProductTitle == null) {
        id = R.id.txt_product_title;
        break missingId;
      }

      // Runs only after all six children are found. A different root class then fails with
      // ClassCastException.
      MaterialCardView root = (MaterialCardView) rootView;

      return new ItemProductCardPremiumBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
