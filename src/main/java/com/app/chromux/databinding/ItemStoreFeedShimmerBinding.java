/*
 * Inflates item_store_feed_shimmer, a layout with no required children, so bind only checks for
 * null and casts the root to LinearLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.chromux.R;

public final class ItemStoreFeedShimmerBinding {
  public static ItemStoreFeedShimmerBinding bind(View rootView) {
    // No child lookup runs here, so null is rejected explicitly with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout root = (LinearLayout) rootView;
    return new ItemStoreFeedShimmerBinding();
  }

  public static ItemStoreFeedShimmerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemStoreFeedShimmerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_store_feed_shimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
