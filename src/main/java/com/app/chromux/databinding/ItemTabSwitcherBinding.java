/*
 * Inflates item_tab_switcher and binds it, requiring seven child views and a MaterialCardView
 * root, and keeps the view_placeholder_bg child. Both inflate overloads go through bind, which
 * checks each ID in a fixed order and throws a NullPointerException naming the first one absent.
 * The root type is checked partway through the lookups rather than at the end.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemTabSwitcherBinding {
  /**
   * Assigned only by bind after every required child was found, so it is non-null in any binding
   * that exists.
   */
  public final View viewPlaceholderBg;

  public ItemTabSwitcherBinding(@NonNull View viewPlaceholderBg) {
    this.viewPlaceholderBg = viewPlaceholderBg;
  }

  @NonNull
  public static ItemTabSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers that attach the root themselves: no parent, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabSwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the card itself. With true it would return parent,
    // and bind would search for the children under the wrong root.
    View root = inflater.inflate(R.layout.item_tab_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabSwitcherBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // Each break leaves id at the ID just tried, so the throw below names exactly the view that
    // came back null.
    missingId: {
      id = R.id.btn_close_tab;
      ImageView btnCloseTab = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnCloseTab == null) {
        break missingId;
      }

      // This cast runs right after btn_close_tab is found. A root that is not a MaterialCardView
      // throws ClassCastException here, before the other six children are checked, so a wrong root
      // with a missing img_favicon reports the cast and not the ID.
      MaterialCardView root = (MaterialCardView) rootView;

      id = R.id.img_favicon;
      ImageView imgFavicon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgFavicon == null) {
        break missingId;
      }

      id = R.id.img_placeholder_icon;
      ImageView imgPlaceholderIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgPlaceholderIcon == null) {
        break missingId;
      }

      id = R.id.img_tab_preview;
      ImageView imgTabPreview = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgTabPreview == null) {
        break missingId;
      }

      id = R.id.tab_header;
      LinearLayout tabHeader = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (tabHeader == null) {
        break missingId;
      }

      id = R.id.txt_tab_title;
      TextView txtTabTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTabTitle == null) {
        break missingId;
      }

      id = R.id.view_placeholder_bg;
      View viewPlaceholderBg = FragmentScopes.findChildViewById(id, rootView);
      if (viewPlaceholderBg == null) {
        break missingId;
      }

      return new ItemTabSwitcherBinding(viewPlaceholderBg);
    }
    // getResourceName maps the numeric ID back to its package:id/entry name; if tab_header was
    // absent, the name ends in id/tab_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
