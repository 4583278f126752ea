/*
 * Inflates the tab-switcher dialog and checks for its close-all, close and new-tab buttons, tab
 * search field, title, tab RecyclerView, search container and tab count inside a ConstraintLayout
 * root. bind runs eight lookups in order and casts the root last. It returns a binding that keeps
 * only the search container. The other views are verified but must be looked up again by callers.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;

import unnamed.FragmentScopes;

/**
 * The only view kept is the search container; the other required views are checked and then
 * dropped.
 */
public final class DialogTabSwitcherBinding {
  /**
   * Never null when the binding comes from bind, because construction happens only after
   * search_container_tabs is found.
   */
  @NonNull
  public final FrameLayout searchContainer;

  /**
   * Stores the container as given; only bind ensures it was found in a real hierarchy.
   */
  public DialogTabSwitcherBinding(@NonNull FrameLayout searchContainer) {
    this.searchContainer = searchContainer;
  }

  @NonNull
  public static DialogTabSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params during inflation; the view is attached afterwards only if
   * attachToParent is true, in which case parent must be non-null.
   */
  @NonNull
  public static DialogTabSwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_tab_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each ID is written to id before its lookup, so when one returns null the break leaves id
   * naming that view; for example, a layout missing txt_tab_count passes seven checks and then
   * reports that ID.
   */
  @NonNull
  public static DialogTabSwitcherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
    id = R.id.btn_close_all;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_close_dialog;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_new_tab;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.et_search_tabs;
    if ((EditText) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.lbl_title;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.recycler_tabs;
    if ((RecyclerView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.search_container_tabs;
    // Kept in a local variable, unlike the other lookups, because it becomes the binding's field.
    FrameLayout searchContainer = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
    if (searchContainer == null) {
      break missingId;
    }

    id = R.id.txt_tab_count;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    ConstraintLayout root = (ConstraintLayout) rootView;
    // Reached only when all eight children exist and the root is a ConstraintLayout; any other
    // root type throws ClassCastException on the cast just above.
    return new DialogTabSwitcherBinding(searchContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
