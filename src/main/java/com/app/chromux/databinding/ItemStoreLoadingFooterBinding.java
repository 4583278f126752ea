/*
 * Inflates item_store_loading_footer, which has no required children; bind only guards against a
 * null root and requires the root to be a LinearLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.chromux.R;

public final class ItemStoreLoadingFooterBinding {
  public static ItemStoreLoadingFooterBinding bind(View rootView) {
    // Without this check a null root would pass the cast silently, since casting null never
    // throws.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout root = (LinearLayout) rootView;
    return new ItemStoreLoadingFooterBinding();
  }

  public static ItemStoreLoadingFooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemStoreLoadingFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_store_loading_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
