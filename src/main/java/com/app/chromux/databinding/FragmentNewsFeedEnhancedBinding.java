/*
 * Inflates fragment_news_feed_enhanced and verifies its ten required views, from the chip group
 * through the search field and swipe-refresh container, before returning a binding. inflate always
 * feeds its newly inflated root into bind, so a layout missing any of these ids fails at inflation
 * time rather than later. bind walks the ids in a fixed order and keeps the current one in id. On
 * the first null lookup it leaves the labeled block and throws with that resource's name. The root
 * must be a CoordinatorLayout; any other root type surfaces as a ClassCastException.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

import unnamed.FragmentScopes;

public final class FragmentNewsFeedEnhancedBinding {

  public static FragmentNewsFeedEnhancedBinding inflate(LayoutInflater inflater) {
    // Form for callers with no container: no layout params are derived from a parent and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  public static FragmentNewsFeedEnhancedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Never attaches through the inflater, because with attachToRoot true it would return the
    // parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_news_feed_enhanced, parent, false);
    if (attachToParent) {
      // The manual attach happens before bind, so the view is already in its parent even if bind
      // then throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentNewsFeedEnhancedBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.chip_group;
      // Each cast also acts as a type check: a view with this id but the wrong class throws
      // ClassCastException instead of the missing-view error.
      ChipGroup chipGroup = (ChipGroup) FragmentScopes.findChildViewById(id, rootView);
      if (chipGroup == null) {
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

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = (ProgressBar) FragmentScopes.findChildViewById(id, rootView);
      if (loadingIndicator == null) {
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
      // Here retry_button must be a MaterialButton, not merely a Button.
      MaterialButton retryButton = (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      TextInputEditText searchEditText =
          (TextInputEditText) FragmentScopes.findChildViewById(id, rootView);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh =
          (SwipeRefreshLayout) FragmentScopes.findChildViewById(id, rootView);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The root view must be a CoordinatorLayout
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;
      return new FragmentNewsFeedEnhancedBinding();
    }
    // getResourceName gives the package-qualified form package:id/name, so the message pinpoints
    // the absent entry; id is the first one in lookup order that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
