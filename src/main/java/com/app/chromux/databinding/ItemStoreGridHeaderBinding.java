/*
 * Inflates item_store_grid_header and returns a binding only when its txt_grid_header TextView
 * exists and the root is a LinearLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemStoreGridHeaderBinding {
  public static ItemStoreGridHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      // This lookup is the only way into the error path; on failure the message names
      // txt_grid_header through getResourceName.
      id = R.id.txt_grid_header;
      TextView txtGridHeader = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtGridHeader == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;
      return new ItemStoreGridHeaderBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemStoreGridHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it after
   * inflating.
   */
  public static ItemStoreGridHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_store_grid_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
