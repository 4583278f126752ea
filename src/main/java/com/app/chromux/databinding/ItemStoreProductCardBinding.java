/*
 * Binds the item_store_product_card layout, an androidx CardView holding twelve required children,
 * and keeps only the score dot view in the returned binding. inflate loads the layout detached,
 * attaches it when asked, and always finishes in bind. bind checks each id in turn and throws a
 * NullPointerException naming the first missing one.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemStoreProductCardBinding {
  /**
   * Assigned once by the constructor. When built through bind it always refers to the
   * view_score_dot child and is never null.
   */
  public final View scoreDot;

  /**
   * Public, so the binding can also be made from any View without the checks in bind.
   */
  public ItemStoreProductCardBinding(View scoreDot) {
    this.scoreDot = scoreDot;
  }

  public static ItemStoreProductCardBinding bind(View rootView) {
    int id;
    // id tracks the lookup in progress, so when the labelled block is left by break the error path
    // names that id. For example, a card with no txt_deal_score and no txt_title reports
    // txt_deal_score, the earlier of the two.
    missingId: {
      id = R.id.btn_save;
      ImageView btnSave = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.img_product;
      ImageView imgProduct = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgProduct == null) {
        break missingId;
      }

      id = R.id.layout_deal_score;
      // layout_deal_score must be a LinearLayout or a subclass; otherwise the cast throws
      // ClassCastException rather than the missing-id error.
      LinearLayout layoutDealScore = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutDealScore == null) {
        break missingId;
      }

      id = R.id.txt_best_price;
      TextView txtBestPrice = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtBestPrice == null) {
        break missingId;
      }

      id = R.id.txt_deal_score;
      TextView txtDealScore = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtDealScore == null) {
        break missingId;
      }

      id = R.id.txt_discount;
      TextView txtDiscount = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtDiscount == null) {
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

      id = R.id.txt_smart_badge;
      TextView txtSmartBadge = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSmartBadge == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.view_score_dot;
      // This lookup has no cast, so view_score_dot may be any View type.
      View viewScoreDot = FragmentScopes.findChildViewById(id, rootView);
      if (viewScoreDot == null) {
        break missingId;
      }

      CardView root = (CardView) rootView;
      return new ItemStoreProductCardBinding(viewScoreDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemStoreProductCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemStoreProductCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_store_product_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
