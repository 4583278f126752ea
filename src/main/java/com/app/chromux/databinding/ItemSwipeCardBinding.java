/*
 * Inflates and validates item_swipe_card, a MaterialCardView with an image, a pros container, and
 * description, platform, price and title texts. inflate always funnels into bind, so a missing
 * child or a wrong root type surfaces as an exception at inflation time.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemSwipeCardBinding {
  public static ItemSwipeCardBinding bind(View rootView) {
    int id;
    // Lookups run in a fixed order, and the first null breaks out of this block with id still set.
    // For example, a card lacking only txt_swipe_price reports that id after the image, pros,
    // description and platform checks pass.
    missingId: {
      id = R.id.img_swipe_card;
      ImageView imgSwipeCard = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgSwipeCard == null) {
        break missingId;
      }

      id = R.id.layout_swipe_pros;
      // layout_swipe_pros must be a LinearLayout or a subclass for the cast to succeed.
      LinearLayout layoutSwipePros = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutSwipePros == null) {
        break missingId;
      }

      id = R.id.txt_swipe_desc;
      TextView txtSwipeDesc = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSwipeDesc == null) {
        break missingId;
      }

      id = R.id.txt_swipe_platform;
      TextView txtSwipePlatform = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSwipePlatform == null) {
        break missingId;
      }

      id = R.id.txt_swipe_price;
      TextView txtSwipePrice = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSwipePrice == null) {
        break missingId;
      }

      id = R.id.txt_swipe_title;
      TextView txtSwipeTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSwipeTitle == null) {
        break missingId;
      }

      MaterialCardView root = (MaterialCardView) rootView;
      return new ItemSwipeCardBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSwipeCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSwipeCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is given to the inflater with attach false so layout params are derived from it;
    // a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_swipe_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
