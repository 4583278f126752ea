/*
 * Gives callers typed references to the fragment_adblocker views: the header, the shield image,
 * three switches and three status texts. Either inflate overload builds the view tree and passes
 * its root to bind. bind looks up each required child by id in a fixed order and builds the
 * immutable holder only when every lookup succeeds. The first view that is absent stops the search
 * and throws a NullPointerException naming that id, so a layout that loses a required view fails
 * at bind time.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.chromux.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import unnamed.FragmentScopes;

public final class FragmentAdblockerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView imgShield;

  @NonNull
  public final SwitchMaterial switchAdblockGlobal;

  @NonNull
  public final SwitchMaterial switchSocial;

  @NonNull
  public final SwitchMaterial switchYoutube;

  @NonNull
  public final TextView txtAdsBlocked;

  @NonNull
  public final TextView txtDataSaved;

  @NonNull
  public final TextView txtStatus;

  public FragmentAdblockerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull ImageView imgShield,
      @NonNull SwitchMaterial switchAdblockGlobal, @NonNull SwitchMaterial switchSocial,
      @NonNull SwitchMaterial switchYoutube, @NonNull TextView txtAdsBlocked,
      @NonNull TextView txtDataSaved, @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.imgShield = imgShield;
    this.switchAdblockGlobal = switchAdblockGlobal;
    this.switchSocial = switchSocial;
    this.switchYoutube = switchYoutube;
    this.txtAdsBlocked = txtAdsBlocked;
    this.txtDataSaved = txtDataSaved;
    this.txtStatus = txtStatus;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdblockerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to create layout params from, so the root's
    // layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdblockerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the layout's own root, which bind
    // needs, rather than the parent; the parent still supplies the layout params. When
    // attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_adblocker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdblockerBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first missing view.
    // For example, if img_shield is absent the search stops there and the switches after it are
    // never checked.
    missingId: {
      id = R.id.header_layout;
      LinearLayout headerLayout = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.img_shield;
      ImageView imgShield = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgShield == null) {
        break missingId;
      }

      id = R.id.switch_adblock_global;
      SwitchMaterial switchAdblockGlobal = (SwitchMaterial) FragmentScopes.findChildViewById(id, rootView);
      if (switchAdblockGlobal == null) {
        break missingId;
      }

      id = R.id.switch_social;
      SwitchMaterial switchSocial = (SwitchMaterial) FragmentScopes.findChildViewById(id, rootView);
      if (switchSocial == null) {
        break missingId;
      }

      id = R.id.switch_youtube;
      SwitchMaterial switchYoutube = (SwitchMaterial) FragmentScopes.findChildViewById(id, rootView);
      if (switchYoutube == null) {
        break missingId;
      }

      id = R.id.txt_ads_blocked;
      TextView txtAdsBlocked = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtAdsBlocked == null) {
        break missingId;
      }

      id = R.id.txt_data_saved;
      TextView txtDataSaved = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtDataSaved == null) {
        break missingId;
      }

      id = R.id.txt_status;
      TextView txtStatus = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtStatus == null) {
        break missingId;
      }

      return new FragmentAdblockerBinding((ConstraintLayout) rootView, headerLayout, imgShield,
          switchAdblockGlobal, switchSocial, switchYoutube, txtAdsBlocked, txtDataSaved, txtStatus);
    }
    // Reached only through a break. getResourceName turns the int id into text of the form
    // package:id/entry, which gives a message ending in id/img_shield in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
