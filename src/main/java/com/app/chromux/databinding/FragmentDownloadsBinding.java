/*
 * Inflates or wraps the downloads screen, whose root is itself the pull-to-refresh container, and
 * keeps typed references to its clear-all button, empty-state panel, header, progress bar and
 * list. Both inflate overloads end in bind, which checks each child by ID and throws on the first
 * absent one.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;

import unnamed.FragmentScopes;

/**
 * Final references set once in the constructor. When the instance comes from bind, rootLayout and
 * swipeRefreshLayout are the same object.
 */
public final class FragmentDownloadsBinding {
  @NonNull
  public final SwipeRefreshLayout rootLayout;

  @NonNull
  public final MaterialButton btnClearAll;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentDownloadsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnClearAll, @NonNull LinearLayout emptyState,
      @NonNull LinearLayout headerContainer, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootLayout = rootView;
    this.btnClearAll = btnClearAll;
    this.emptyState = emptyState;
    this.headerContainer = headerContainer;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentDownloadsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because the root is added with parent.addView
   * after being inflated with attach false.
   */
  @NonNull
  public static FragmentDownloadsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_downloads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The checks run in alphabetical ID order, so with both empty_state and recycler_view missing,
   * empty_state is reported. A child of the wrong class throws ClassCastException instead.
   */
  @NonNull
  public static FragmentDownloadsBinding bind(@NonNull View rootView) {
    // Every required view must be present; otherwise the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.btn_clear_all;
      MaterialButton btnClearAll = (MaterialButton) FragmentScopes.requireView(id, rootView);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) FragmentScopes.requireView(id, rootView);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) FragmentScopes.requireView(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      // No lookup here: the refresh container is the root itself, so this field has no ID and can
      // never be reported missing. The cast throws ClassCastException if the layout's root is
      // another type.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      return new FragmentDownloadsBinding((SwipeRefreshLayout) rootView, btnClearAll, emptyState,
          headerContainer, progressBar, recyclerView, swipeRefreshLayout);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
