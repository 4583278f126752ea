/*
 * Builds a view holder for the item_saved_deal layout. inflate creates the layout detached,
 * optionally adds it to a parent, then passes it to bind. bind checks that six child ids are
 * present before returning. A missing child aborts bind with a NullPointerException naming the
 * first absent id, and a root that is not a MaterialCardView fails its cast.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemSavedDealBinding {
  public static ItemSavedDealBinding bind(View rootView) {
    int id;
    // Each lookup stores its id in id before checking, so a break out of this labelled block
    // leaves id at the first missing view. For example, if txt_saved_price and txt_saved_title are
    // both absent, only txt_saved_price is reported.
    missingId: {
      id = R.id.btn_saved_delete;
      ImageButton btnSavedDelete = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnSavedDelete == null) {
        break missingId;
      }

      id = R.id.btn_saved_track;
      TextView btnSavedTrack = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (btnSavedTrack == null) {
        break missingId;
      }

      id = R.id.img_saved_thumb;
      ImageView imgSavedThumb = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgSavedThumb == null) {
        break missingId;
      }

      id = R.id.txt_saved_platform;
      TextView txtSavedPlatform = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSavedPlatform == null) {
        break missingId;
      }

      id = R.id.txt_saved_price;
      TextView txtSavedPrice = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSavedPrice == null) {
        break missingId;
      }

      id = R.id.txt_saved_title;
      TextView txtSavedTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSavedTitle == null) {
        break missingId;
      }

      MaterialCardView root = (MaterialCardView) rootView;
      return new ItemSavedDealBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSavedDealBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSavedDealBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can derive layout params from
    // it. Attaching is done afterwards by addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_saved_deal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
