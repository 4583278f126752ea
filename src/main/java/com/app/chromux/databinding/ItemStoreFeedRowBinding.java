/*
 * Builds an item_store_feed_row, a LinearLayout that must contain the rv_feed_products
 * RecyclerView and the txt_feed_title TextView. inflate always finishes through bind.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemStoreFeedRowBinding {
  public static ItemStoreFeedRowBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.rv_feed_products;
      // The RecyclerView check comes first, so a row lacking both children reports
      // rv_feed_products.
      RecyclerView rvFeedProducts = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (rvFeedProducts == null) {
        break missingId;
      }

      id = R.id.txt_feed_title;
      TextView txtFeedTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtFeedTitle == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;
      return new ItemStoreFeedRowBinding();
    }
    // Reached only by a break, with id holding the failed lookup, which getResourceName turns into
    // a readable package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemStoreFeedRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemStoreFeedRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_store_feed_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
