/*
 * Inflates fragment_swipe_deals and verifies the nine views the swipe screen uses. These are two
 * close buttons, the save, skip and view-saved buttons, the action and done panels, the swipe
 * stack list and the saved count. bind walks these ids in a fixed order. The first lookup that
 * returns null breaks out of the labeled block and becomes a NullPointerException carrying that
 * id's resource name. A valid layout yields a binding that holds only the root, cast to
 * FrameLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.FragmentScopes;

public final class FragmentSwipeDealsBinding {
  /**
   * The same instance that was passed to bind; set once in the constructor.
   */
  public final FrameLayout rootView;

  public FragmentSwipeDealsBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  public static FragmentSwipeDealsBinding inflate(LayoutInflater inflater) {
    // No parent, so no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  public static FragmentSwipeDealsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root, which bind requires.
    View root = inflater.inflate(R.layout.fragment_swipe_deals, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSwipeDealsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close_overlay;
      // The two close controls differ in type: btn_close_overlay must be an ImageButton and
      // btn_close_swipe a MaterialButton.
      ImageButton btnCloseOverlay = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnCloseOverlay == null) {
        break missingId;
      }

      id = R.id.btn_close_swipe;
      MaterialButton btnCloseSwipe = (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnCloseSwipe == null) {
        break missingId;
      }

      id = R.id.btn_swipe_save;
      // Save and skip both require FloatingActionButton; a plain button with these ids fails the
      // cast.
      FloatingActionButton btnSwipeSave =
          (FloatingActionButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnSwipeSave == null) {
        break missingId;
      }

      id = R.id.btn_swipe_skip;
      FloatingActionButton btnSwipeSkip =
          (FloatingActionButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnSwipeSkip == null) {
        break missingId;
      }

      id = R.id.btn_view_saved;
      MaterialButton btnViewSaved = (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnViewSaved == null) {
        break missingId;
      }

      id = R.id.layout_swipe_actions;
      LinearLayout layoutSwipeActions =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutSwipeActions == null) {
        break missingId;
      }

      id = R.id.layout_swipe_done;
      LinearLayout layoutSwipeDone = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutSwipeDone == null) {
        break missingId;
      }

      id = R.id.recycler_swipe_stack;
      RecyclerView recyclerSwipeStack =
          (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerSwipeStack == null) {
        break missingId;
      }

      id = R.id.txt_saved_count;
      TextView txtSavedCount = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtSavedCount == null) {
        break missingId;
      }

      // Reached only once all nine lookups are non-null; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new FragmentSwipeDealsBinding((FrameLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With layout_swipe_done missing, id was last set to R.id.layout_swipe_done, and
    // recycler_swipe_stack and txt_saved_count are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
