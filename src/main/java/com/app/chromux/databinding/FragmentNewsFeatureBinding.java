/*
 * Gives callers typed references to the views of the fragment_news_feature layout, including a
 * nested binding for the shimmer placeholder. The inflate overloads inflate without attaching and
 * then call bind. bind checks twelve IDs in a fixed order and builds the nested binding in the
 * middle of that sequence. The first null lookup ends with a NullPointerException that names the
 * missing ID.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.FragmentScopes;

/**
 * All fields are final and set once by the constructor. bind supplies them only after every lookup
 * has succeeded.
 */
public final class FragmentNewsFeatureBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnLanguage;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout errorState;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A binding object rather than a view. Its content comes from
   * LayoutNewsShimmerPlaceholderBinding.bind, applied to the view found at shimmer_view.
   */
  @NonNull
  public final LayoutNewsShimmerPlaceholderBinding shimmerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Stores each argument as passed, with no checks of its own. Callers other than bind must supply
   * non-null values.
   */
  public FragmentNewsFeatureBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnLanguage,
      @NonNull MaterialButton btnRetry, @NonNull ChipGroup chipGroup,
      @NonNull LinearLayout emptyState, @NonNull TextView errorMessage,
      @NonNull LinearLayout errorState, @NonNull LinearLayout headerLayout,
      @NonNull RecyclerView recyclerView,
      @NonNull LayoutNewsShimmerPlaceholderBinding shimmerView,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLanguage = btnLanguage;
    this.btnRetry = btnRetry;
    this.chipGroup = chipGroup;
    this.emptyState = emptyState;
    this.errorMessage = errorMessage;
    this.errorState = errorState;
    this.headerLayout = headerLayout;
    this.recyclerView = recyclerView;
    this.shimmerView = shimmerView;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, or addView throws. With false, parent may
   * be null and the root is returned detached.
   */
  @NonNull
  public static FragmentNewsFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_news_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The check order decides which missing ID is reported. For example, if both chip_group and
   * swipe_refresh are absent, chip_group is checked first and is the one named in the exception.
   */
  @NonNull
  public static FragmentNewsFeatureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_back, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_language;
      ImageButton btnLanguage = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_language, rootView);
      if (btnLanguage == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      MaterialButton btnRetry = (MaterialButton) FragmentScopes.findChildViewById(R.id.btn_retry, rootView);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.chip_group;
      ChipGroup chipGroup = (ChipGroup) FragmentScopes.findChildViewById(R.id.chip_group, rootView);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.findChildViewById(R.id.empty_state, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = (TextView) FragmentScopes.findChildViewById(R.id.error_message, rootView);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.error_state;
      LinearLayout errorState = (LinearLayout) FragmentScopes.findChildViewById(R.id.error_state, rootView);
      if (errorState == null) {
        break missingId;
      }

      // fab_scroll_top is required, since a null result makes bind throw, but the reference is not
      // passed to the constructor.
      id = R.id.fab_scroll_top;
      FloatingActionButton fabScrollTop = (FloatingActionButton) FragmentScopes.findChildViewById(R.id.fab_scroll_top, rootView);
      if (fabScrollTop == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = (LinearLayout) FragmentScopes.findChildViewById(R.id.header_layout, rootView);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) FragmentScopes.findChildViewById(R.id.recycler_view, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shimmer_view;
      // Looked up as a plain View, with no cast, because only the nested binding is stored.
      View shimmerView = FragmentScopes.findChildViewById(R.id.shimmer_view, rootView);
      if (shimmerView == null) {
        break missingId;
      }
      // Runs before swipe_refresh is checked. Any exception thrown by the nested bind propagates
      // out of this method, not through the missing-ID path below.
      LayoutNewsShimmerPlaceholderBinding binding_shimmerView = LayoutNewsShimmerPlaceholderBinding.bind(shimmerView);

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) FragmentScopes.findChildViewById(R.id.swipe_refresh, rootView);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after every child check has passed, so a root
      // of another class throws a ClassCastException here.
      return new FragmentNewsFeatureBinding((CoordinatorLayout) rootView, btnBack, btnLanguage,
          btnRetry, chipGroup, emptyState, errorMessage, errorState, headerLayout, recyclerView,
          binding_shimmerView, swipeRefresh);
    }
    // Reached only through a break. id still holds the first ID whose lookup returned null, and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
