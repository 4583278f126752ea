/*
 * Inflates item_video_card and checks that four required children exist under a MaterialCardView
 * root, returning a binding with no fields. If any child is missing, bind throws a
 * NullPointerException that names the first missing ID in lookup order.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemVideoCardBinding {
  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, no attachment; the caller places the detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card root for bind, while a given parent still
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.item_video_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCardBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // id is set before each lookup, so a break leaves it at the ID of the view that was null. If
    // video_badge and video_title are both absent, video_badge is reported because it is checked
    // first.
    missingId: {
      id = R.id.video_badge;
      TextView videoBadge = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (videoBadge == null) {
        break missingId;
      }

      id = R.id.video_source;
      TextView videoSource = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (videoSource == null) {
        break missingId;
      }

      id = R.id.video_thumbnail;
      ImageView videoThumbnail = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.video_title;
      TextView videoTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (videoTitle == null) {
        break missingId;
      }

      // Throws ClassCastException for a root that is not a MaterialCardView.
      MaterialCardView root = (MaterialCardView) rootView;
      return new ItemVideoCardBinding();
    }
    // Only reached via break; resolves the ID to its package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
