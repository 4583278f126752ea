/*
 * Gives callers typed references to the views of the fragment_media layout, with a
 * ConstraintLayout as root. The inflate overloads inflate the layout without attaching it and then
 * call bind, and bind can also run on a root inflated elsewhere. bind checks fifteen IDs in a
 * fixed order, and the first null result ends with a NullPointerException that names that ID.
 * Thirteen of the found views, plus the root, become final fields set once by the constructor.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;
import com.google.android.material.tabs.TabLayout;

import unnamed.FragmentScopes;

/**
 * Immutable after construction. Every field comes from a successful lookup in bind, so none of
 * them is null when the instance is built there.
 */
public final class FragmentMediaBinding {
  /**
   * Must be a ConstraintLayout: bind casts the root to it when building the instance.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnRefresh;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final FrameLayout emptyStateContainer;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout layoutRecentHistory;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * recycler_recent_history and recycler_view are separate IDs, each checked on its own and stored
   * in its own RecyclerView field.
   */
  @NonNull
  public final RecyclerView recyclerRecentHistory;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Stores the arguments without checking them. Two ImageButton and two RecyclerView parameters
   * sit next to other parameters of the same type, so swapping them would compile but wire the
   * wrong views.
   */
  public FragmentMediaBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnRefresh, @NonNull TextView emptyMessage,
      @NonNull LinearLayout emptyState, @NonNull FrameLayout emptyStateContainer,
      @NonNull TextView emptyTitle, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout layoutRecentHistory, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerRecentHistory, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRefresh = btnRefresh;
    this.emptyMessage = emptyMessage;
    this.emptyState = emptyState;
    this.emptyStateContainer = emptyStateContainer;
    this.emptyTitle = emptyTitle;
    this.headerLayout = headerLayout;
    this.layoutRecentHistory = layoutRecentHistory;
    this.progressBar = progressBar;
    this.recyclerRecentHistory = recyclerRecentHistory;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.tabLayout = tabLayout;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is returned
   * detached.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attaching, and the root is added to parent by hand only when
   * asked. That way the return value is the layout's own root, never parent. If attachToParent is
   * true, parent must not be null.
   */
  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attaching. If bind throws, the root may already sit in parent.
    return bind(root);
  }

  /**
   * Each required ID is set in id, looked up, cast and null-checked in turn. A null result breaks
   * out to the error path with id naming that view, so only the first missing ID in check order is
   * reported.
   */
  @NonNull
  public static FragmentMediaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_back, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageButton btnRefresh = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_refresh, rootView);
      if (btnRefresh == null) {
        break missingId;
      }

      // btn_sort must be present or bind throws. The reference is checked but not passed to the
      // constructor, so no field keeps it.
      id = R.id.btn_sort;
      ImageButton btnSort = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_sort, rootView);
      if (btnSort == null) {
        break missingId;
      }

      // The same presence-only rule as btn_sort: btn_vault is required but not stored.
      id = R.id.btn_vault;
      ImageButton btnVault = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_vault, rootView);
      if (btnVault == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = (TextView) FragmentScopes.findChildViewById(R.id.empty_message, rootView);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.findChildViewById(R.id.empty_state, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.empty_state_container;
      FrameLayout emptyStateContainer = (FrameLayout) FragmentScopes.findChildViewById(R.id.empty_state_container, rootView);
      if (emptyStateContainer == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = (TextView) FragmentScopes.findChildViewById(R.id.empty_title, rootView);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = (LinearLayout) FragmentScopes.findChildViewById(R.id.header_layout, rootView);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.layout_recent_history;
      LinearLayout layoutRecentHistory = (LinearLayout) FragmentScopes.findChildViewById(R.id.layout_recent_history, rootView);
      if (layoutRecentHistory == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) FragmentScopes.findChildViewById(R.id.progress_bar, rootView);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_recent_history;
      RecyclerView recyclerRecentHistory = (RecyclerView) FragmentScopes.findChildViewById(R.id.recycler_recent_history, rootView);
      if (recyclerRecentHistory == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) FragmentScopes.findChildViewById(R.id.recycler_view, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) FragmentScopes.findChildViewById(R.id.swipe_refresh, rootView);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) FragmentScopes.findChildViewById(R.id.tab_layout, rootView);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The root is cast to ConstraintLayout
      // here, so a root of another class throws a ClassCastException.
      return new FragmentMediaBinding((ConstraintLayout) rootView, btnBack, btnRefresh, emptyMessage,
          emptyState, emptyStateContainer, emptyTitle, headerLayout, layoutRecentHistory,
          progressBar, recyclerRecentHistory, recyclerView, swipeRefresh, tabLayout);
    }
    // Only a break reaches this line. getResourceName turns the failing integer ID into its
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
