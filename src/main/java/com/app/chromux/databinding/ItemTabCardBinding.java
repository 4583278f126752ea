/*
 * Inflates the item_tab_card layout and binds it, checking that seven child views exist under a
 * MaterialCardView root and keeping the indicator_active view. Both inflate overloads pass through
 * bind. A layout that lacks any required child therefore fails at inflation with a
 * NullPointerException naming the first missing ID, rather than failing later when the view is
 * used.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemTabCardBinding {
  /**
   * Set only by bind after all seven lookups succeed, so every binding that has been built holds a
   * non-null view here.
   */
  public final View indicatorActive;

  public ItemTabCardBinding(@NonNull View indicatorActive) {
    this.indicatorActive = indicatorActive;
  }

  @NonNull
  public static ItemTabCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller gets a detached root and must add it to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given. The parent still supplies
    // LayoutParams, and the call returns the layout root instead of the parent, which is the view
    // bind must search.
    View root = inflater.inflate(R.layout.item_tab_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabCardBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // Each failed lookup breaks straight to the throw below, with id still holding the ID just
    // tried. For example, a missing txt_tab_time leaves id equal to R.id.txt_tab_time.
    missingId: {
      id = R.id.btn_close_tab;
      ImageButton btnCloseTab = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnCloseTab == null) {
        break missingId;
      }

      id = R.id.btn_tab_more;
      ImageButton btnTabMore = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnTabMore == null) {
        break missingId;
      }

      id = R.id.img_favicon;
      ImageView imgFavicon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgFavicon == null) {
        break missingId;
      }

      id = R.id.indicator_active;
      View indicatorActive = FragmentScopes.findChildViewById(id, rootView);
      if (indicatorActive == null) {
        break missingId;
      }

      id = R.id.txt_tab_time;
      TextView txtTabTime = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTabTime == null) {
        break missingId;
      }

      id = R.id.txt_tab_title;
      TextView txtTabTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTabTitle == null) {
        break missingId;
      }

      id = R.id.txt_tab_url;
      TextView txtTabUrl = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTabUrl == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a MaterialCardView, and this
      // is checked only after all seven children were found.
      MaterialCardView root = (MaterialCardView) rootView;
      return new ItemTabCardBinding(indicatorActive);
    }
    // Reached only through a break; getResourceName turns the numeric ID into a package:id/entry
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
