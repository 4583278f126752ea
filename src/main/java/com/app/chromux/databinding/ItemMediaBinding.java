/*
 * Inflates item_media, confirms it contains duration, subtitle, thumbnail, title and type-icon
 * children, and exposes only the root FrameLayout. The root is cast before any child lookup, so a
 * root of another class fails with ClassCastException before the missing-view check can report
 * anything. The rootView and mediaListItemRoot fields both end up referring to that same root
 * object.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemMediaBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Same object as rootView, since bind passes the root for both arguments.
   */
  @NonNull
  public final FrameLayout mediaListItemRoot;

  public ItemMediaBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mediaListItemRoot) {
    this.rootView = rootView;
    this.mediaListItemRoot = mediaListItemRoot;
  }

  @NonNull
  public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_media, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Casting here, at the start of the block, makes the root's type the first requirement
      // checked.
      FrameLayout mediaListItemRoot = (FrameLayout) rootView;

      // A null lookup result counts as missing. Each check stores its id and breaks, so later
      // children are not looked up.
      TextView mediaDuration = (TextView) FragmentScopes.findChildViewById(R.id.media_duration, rootView);
      if (mediaDuration == null) {
        id = R.id.media_duration;
        break missingId;
      }

      TextView mediaSubtitle = (TextView) FragmentScopes.findChildViewById(R.id.media_subtitle, rootView);
      if (mediaSubtitle == null) {
        id = R.id.media_subtitle;
        break missingId;
      }

      ImageView mediaThumbnail = (ImageView) FragmentScopes.findChildViewById(R.id.media_thumbnail, rootView);
      if (mediaThumbnail == null) {
        id = R.id.media_thumbnail;
        break missingId;
      }

      TextView mediaTitle = (TextView) FragmentScopes.findChildViewById(R.id.media_title, rootView);
      if (mediaTitle == null) {
        id = R.id.media_title;
        break missingId;
      }

      ImageView mediaTypeIcon = (ImageView) FragmentScopes.findChildViewById(R.id.media_type_icon, rootView);
      if (mediaTypeIcon == null) {
        id = R.id.media_type_icon;
        break missingId;
      }

      return new ItemMediaBinding((FrameLayout) rootView, mediaListItemRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
