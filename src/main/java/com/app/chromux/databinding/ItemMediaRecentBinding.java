/*
 * Inflates item_media_recent, checks for the same five media children as the media list row, and
 * keeps only the root FrameLayout. Control runs from inflate to bind. bind casts the root first,
 * then looks children up in order, and at the first absent one throws NullPointerException with
 * that view's resource name. Both stored fields hold the one root view.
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

public final class ItemMediaRecentBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Always the same instance as rootView, since bind hands the cast root to both constructor
   * parameters.
   */
  @NonNull
  public final FrameLayout mediaRecentItemRoot;

  public ItemMediaRecentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout mediaRecentItemRoot) {
    this.rootView = rootView;
    this.mediaRecentItemRoot = mediaRecentItemRoot;
  }

  @NonNull
  public static ItemMediaRecentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the layout params here. Attaching happens separately, so a null
    // parent is allowed when attachToParent is false.
    View root = inflater.inflate(R.layout.item_media_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaRecentBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      FrameLayout mediaRecentItemRoot = (FrameLayout) rootView;

      // Order matters for error reporting: if both duration and title are absent, the message
      // names media_duration.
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

      return new ItemMediaRecentBinding((FrameLayout) rootView, mediaRecentItemRoot);
    }
    // Reached only through a break, with id holding the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
