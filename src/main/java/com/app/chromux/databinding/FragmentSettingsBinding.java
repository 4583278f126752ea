/*
 * Inflates fragment_settings and exposes its root RelativeLayout together with the empty-state
 * layout, header card and list. bind resolves the three ids in order and throws a
 * NullPointerException naming the first one that resolves to null. Only after all three resolve
 * does it build the binding from those views.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class FragmentSettingsBinding {
  /**
   * Always the view bind received, cast to RelativeLayout.
   */
  public final RelativeLayout rootView;

  /**
   * Resolved from R.id.empty_state.
   */
  public final LinearLayout emptyState;

  public final MaterialCardView headerCard;

  public final RecyclerView recyclerView;

  public FragmentSettingsBinding(RelativeLayout rootView,
      LinearLayout emptyState, MaterialCardView headerCard,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.headerCard = headerCard;
    this.recyclerView = recyclerView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
    // Detached inflation with no parent layout params.
    return inflate(inflater, null, false);
  }

  public static FragmentSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned View is the layout root that bind expects.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSettingsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.header_card;
      MaterialCardView headerCard = (MaterialCardView) FragmentScopes.findChildViewById(id, rootView);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      // All three fields are non-null here, because every null lookup has already broken out of
      // the block.
      return new FragmentSettingsBinding((RelativeLayout) rootView, emptyState, headerCard,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If header_card is missing, id was last set to R.id.header_card, so that is the name
    // reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
