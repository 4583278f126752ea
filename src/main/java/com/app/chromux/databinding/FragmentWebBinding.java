/*
 * Binds the web fragment layout into typed view fields. inflate builds the tree from
 * R.layout.fragment_web and passes its root to bind. bind looks up each required child by id, in a
 * fixed order, and stores them in final fields. The result is either a holder whose fields are all
 * non-null or a NullPointerException naming the first absent id. The layout root is itself the
 * swipe-refresh container, so two fields point at the same view.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import unnamed.FragmentScopes;

public final class FragmentWebBinding {
  @NonNull
  public final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout loadingOverlay;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView txtLoadingStatus;

  @NonNull
  public final TextView txtSlowHint;

  @NonNull
  public final FrameLayout webViewContainer;

  public FragmentWebBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout loadingOverlay, @NonNull LinearProgressIndicator progressBar,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView txtLoadingStatus,
      @NonNull TextView txtSlowHint, @NonNull FrameLayout webViewContainer) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.progressBar = progressBar;
    this.swipeRefresh = swipeRefresh;
    this.txtLoadingStatus = txtLoadingStatus;
    this.txtSlowHint = txtSlowHint;
    this.webViewContainer = webViewContainer;
  }

  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent, so the root's layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view on the next line; passing parent still lets the
    // inflater build layout params for it. With attachToParent true and a null parent, the call
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.loading_overlay;
      LinearLayout loadingOverlay = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar =
          (LinearProgressIndicator) FragmentScopes.findChildViewById(id, rootView);
      if (progressBar == null) {
        break missingId;
      }

      // The cast runs after the first two lookups. A root that is not a SwipeRefreshLayout
      // therefore throws ClassCastException only once loading_overlay and progressBar were found.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.txt_loading_status;
      TextView txtLoadingStatus = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtLoadingStatus == null) {
        break missingId;
      }

      id = R.id.txt_slow_hint;
      TextView txtSlowHint = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSlowHint == null) {
        break missingId;
      }

      id = R.id.web_view_container;
      FrameLayout webViewContainer = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (webViewContainer == null) {
        break missingId;
      }

      return new FragmentWebBinding((SwipeRefreshLayout) rootView, loadingOverlay, progressBar,
          swipeRefresh, txtLoadingStatus, txtSlowHint, webViewContainer);
    }
    // id still holds the last value assigned, which is the id whose lookup returned null.
    // getResourceName turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
