/*
 * Binds the fragment_bookmarks layout and exposes its header buttons, header title, empty-state
 * layout, add button and list as typed fields. The inflate overloads inflate the layout and pass
 * the root to bind. bind checks six ids in a fixed order and builds the holder only when all are
 * present. The first missing id raises a NullPointerException that names it. The root itself must
 * be a LinearLayout, because bind casts it to one.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.FragmentScopes;

public final class FragmentBookmarksBinding {
  /**
   * The layout's root, cast by bind to LinearLayout. A layout with a different root type throws
   * ClassCastException at bind time.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentBookmarksBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnDelete, @NonNull LinearLayout emptyState,
      @NonNull FloatingActionButton fabAdd, @NonNull TextView headerTitle,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.emptyState = emptyState;
    this.fabAdd = fabAdd;
    this.headerTitle = headerTitle;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookmarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root that bind expects.
    // addView runs only when attachToParent is true, so a null parent is allowed only with false.
    View root = inflater.inflate(R.layout.fragment_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookmarksBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment precedes its lookup so that a break carries the failing id out of the
    // block. With emptyState missing, btnBack and btnDelete have been found, fabAdd is never
    // looked up, and the error names empty_state.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      ImageButton btnDelete = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = (FloatingActionButton) FragmentScopes.findChildViewById(id, rootView);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (headerTitle == null) {
        break missingId;
      }

      // This id uses camelCase, unlike the snake_case ids above. A layout rename must match this
      // exact spelling or bind fails here.
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point. Arguments follow the constructor's order, in
      // which the two ImageButtons come first, so swapping btnBack and btnDelete would compile but
      // wire the wrong buttons.
      return new FragmentBookmarksBinding((LinearLayout) rootView, btnBack, btnDelete, emptyState,
          fabAdd, headerTitle, recyclerView);
    }
    // Runs only after a break. getResourceName turns the id into package:id/entry text for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
