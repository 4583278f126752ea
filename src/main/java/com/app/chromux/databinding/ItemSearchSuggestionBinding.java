/*
 * Inflates item_search_suggestion and requires its icon_trending ImageView and text_suggestion
 * TextView before handing back a binding; the one-argument inflate delegates with no parent and no
 * attaching.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemSearchSuggestionBinding {
  public static ItemSearchSuggestionBinding bind(View rootView) {
    int id;
    // The break skips the return and reaches the error path with id still set to the lookup that
    // failed, so a missing icon_trending is reported even when text_suggestion is absent too.
    missingId: {
      id = R.id.icon_trending;
      ImageView iconTrending = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (iconTrending == null) {
        break missingId;
      }

      id = R.id.text_suggestion;
      TextView textSuggestion = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textSuggestion == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all child checks
      // pass.
      LinearLayout root = (LinearLayout) rootView;
      return new ItemSearchSuggestionBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSearchSuggestionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSearchSuggestionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_search_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
