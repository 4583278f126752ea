/*
 * Inflates or wraps the history screen layout, a LinearLayout root with back and delete buttons, a
 * header title, an empty-state panel and a list, and exposes them as final fields. Both inflate
 * overloads end in bind, which requires all five children and throws naming the first missing one.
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
import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

/**
 * Fields are assigned once in the constructor, so a new instance is needed for each inflation.
 */
public final class FragmentHistoryBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnDelete, @NonNull LinearLayout emptyState,
      @NonNull TextView headerTitle, @NonNull RecyclerView recyclerView) {
    this.rootLayout = rootView;
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.emptyState = emptyState;
    this.headerTitle = headerTitle;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is required when attachToParent is true, because the root is added to it
   * with addView after inflating with attach false.
   */
  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow alphabetical ID order, so with btn_delete and header_title both absent,
   * btn_delete is named. A child with the right ID but the wrong class fails with
   * ClassCastException instead.
   */
  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Every required view must be present; otherwise the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.requireView(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      ImageButton btnDelete = (ImageButton) FragmentScopes.requireView(id, rootView);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = (TextView) FragmentScopes.requireView(id, rootView);
      if (headerTitle == null) {
        break missingId;
      }

      // This ID is camelCase, unlike the snake_case IDs above. Renaming it in the layout without
      // changing this line makes bind throw.
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) FragmentScopes.requireView(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even though all
      // five lookups succeeded.
      return new FragmentHistoryBinding((LinearLayout) rootView, btnBack, btnDelete, emptyState,
          headerTitle, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
