/*
 * Inflates fragment_simple and confirms it holds the message_text and title_text TextViews under a
 * LinearLayout root. A missing id raises a NullPointerException naming the first one absent, and a
 * view of the wrong type raises a ClassCastException.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class FragmentSimpleBinding {

  public static FragmentSimpleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSimpleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below so that bind sees the inflated root.
    View root = inflater.inflate(R.layout.fragment_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSimpleBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.message_text;
      TextView messageText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (titleText == null) {
        break missingId;
      }

      // The root view must be a LinearLayout
      LinearLayout rootLayout = (LinearLayout) rootView;
      return new FragmentSimpleBinding();
    }
    // message_text is checked before title_text, so when both are missing only message_text is
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
