/*
 * Inflates the fragment_news_feed layout and checks that its required child views exist before
 * handing back a binding. Both inflate overloads funnel into bind. bind looks up each id in a
 * fixed order and stops at the first one that comes back null, turning it into a
 * NullPointerException that names the missing resource. A successful bind also needs the root to
 * be a LinearLayout; any other root type fails with a ClassCastException.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class FragmentNewsFeedBinding {

  public static FragmentNewsFeedBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the layout is inflated with no parent-derived layout params and is
    // never attached.
    return inflate(inflater, null, false);
  }

  public static FragmentNewsFeedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the inflated root itself rather than
    // the parent; attaching is done by hand below, so bind still gets the layout's own root.
    View root = inflater.inflate(R.layout.fragment_news_feed, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentNewsFeedBinding bind(View rootView) {
    int id;
    // Every failed lookup jumps out of this labeled block with id still holding the id that
    // failed.
    missingId: {
      id = R.id.chips_container;
      LinearLayout chipsContainer = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (chipsContainer == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.error_state;
      LinearLayout errorState = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (errorState == null) {
        break missingId;
      }

      id = R.id.error_title;
      TextView errorTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.offline_indicator;
      TextView offlineIndicator = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (offlineIndicator == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = (Button) FragmentScopes.findChildViewById(id, rootView);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh =
          (SwipeRefreshLayout) FragmentScopes.findChildViewById(id, rootView);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The root view must be a LinearLayout
      LinearLayout rootLayout = (LinearLayout) rootView;
      return new FragmentNewsFeedBinding();
    }
    // If both recycler_view and retry_button are absent, the break happens at recycler_view, so
    // only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
