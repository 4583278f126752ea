/*
 * Binds the item_site layout and, unlike most item bindings here, keeps one view: the card_site
 * FrameLayout, exposed as cardSite. bind still requires site_icon, site_name and a LinearLayout
 * root before it constructs the binding.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemSiteBinding {
  /**
   * Set once in the constructor. When built through bind it is never null, because a missing
   * card_site throws first.
   */
  public final FrameLayout cardSite;

  /**
   * Public, so a caller can also build the binding from any FrameLayout without the checks in
   * bind.
   */
  public ItemSiteBinding(FrameLayout cardSite) {
    this.cardSite = cardSite;
  }

  public static ItemSiteBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.card_site;
      FrameLayout cardSite = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (cardSite == null) {
        break missingId;
      }

      id = R.id.site_icon;
      ImageView siteIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (siteIcon == null) {
        break missingId;
      }

      id = R.id.site_name;
      TextView siteName = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (siteName == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;
      return new ItemSiteBinding(cardSite);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSiteBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSiteBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_site, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
