/*
 * Inflates item_news_ad and checks that it holds the native-ad widgets: advertiser, badge, body
 * and headline texts, the app icon, the call-to-action button, a MediaView and a NativeAdView. The
 * returned binding has no fields, so a successful bind only confirms the layout's shape; when
 * attachToParent is true, the inflated root can be reached through the parent. Children are
 * checked in a fixed order and the root is cast to CardView last, so a missing child is reported
 * before a wrong root type.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.app.chromux.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import unnamed.FragmentScopes;

public final class ItemNewsAdBinding {
  @NonNull
  public static ItemNewsAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_news_ad, parent, false);
    // A null parent with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsAdBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      TextView adAdvertiser = (TextView) FragmentScopes.findChildViewById(R.id.ad_advertiser, rootView);
      if (adAdvertiser == null) {
        id = R.id.ad_advertiser;
        break missingId;
      }

      ImageView adAppIcon = (ImageView) FragmentScopes.findChildViewById(R.id.ad_app_icon, rootView);
      if (adAppIcon == null) {
        id = R.id.ad_app_icon;
        break missingId;
      }

      TextView adBadge = (TextView) FragmentScopes.findChildViewById(R.id.ad_badge, rootView);
      if (adBadge == null) {
        id = R.id.ad_badge;
        break missingId;
      }

      TextView adBody = (TextView) FragmentScopes.findChildViewById(R.id.ad_body, rootView);
      if (adBody == null) {
        id = R.id.ad_body;
        break missingId;
      }

      // Each cast assumes the found view has the declared type. A child of another class with the
      // right id throws ClassCastException instead of the missing-view error.
      Button adCallToAction = (Button) FragmentScopes.findChildViewById(R.id.ad_call_to_action, rootView);
      if (adCallToAction == null) {
        id = R.id.ad_call_to_action;
        break missingId;
      }

      TextView adHeadline = (TextView) FragmentScopes.findChildViewById(R.id.ad_headline, rootView);
      if (adHeadline == null) {
        id = R.id.ad_headline;
        break missingId;
      }

      MediaView adMedia = (MediaView) FragmentScopes.findChildViewById(R.id.ad_media, rootView);
      if (adMedia == null) {
        id = R.id.ad_media;
        break missingId;
      }

      NativeAdView nativeAdView = (NativeAdView) FragmentScopes.findChildViewById(R.id.native_ad_view, rootView);
      if (nativeAdView == null) {
        id = R.id.native_ad_view;
        break missingId;
      }

      // Cast only after every child is found. A root that is not a CardView fails here with
      // ClassCastException.
      CardView root = (CardView) rootView;

      return new ItemNewsAdBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
