/*
 * Inflates item_site_header and accepts it only if a text_header TextView is present and the root
 * is a LinearLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemSiteHeaderBinding {
  public static ItemSiteHeaderBinding bind(View rootView) {
    int id;
    // With a single lookup, the labelled block has one exit to the error path, which then names
    // text_header.
    missingId: {
      id = R.id.text_header;
      TextView textHeader = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textHeader == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;
      return new ItemSiteHeaderBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSiteHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSiteHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching lets the layout params come from parent; addView
    // follows only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_site_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
