/*
 * Inflates item_news_card_video and checks for a MaterialCardView root holding channel and title
 * texts plus play-icon and thumbnail images. The returned binding keeps no references. bind casts
 * the root first, then checks the four children in order and throws NullPointerException naming
 * the first missing one.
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

public final class ItemNewsCardVideoBinding {
  @NonNull
  public static ItemNewsCardVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsCardVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_news_card_video, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsCardVideoBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Because this cast comes first, a wrong root type is reported with ClassCastException even
      // if children are also missing.
      MaterialCardView root = (MaterialCardView) rootView;

      TextView videoChannel = (TextView) FragmentScopes.findChildViewById(R.id.video_channel, rootView);
      if (videoChannel == null) {
        id = R.id.video_channel;
        break missingId;
      }

      // Here the play icon must be an ImageView. A view of another class under this id fails the
      // cast.
      ImageView videoPlayIcon = (ImageView) FragmentScopes.findChildViewById(R.id.video_play_icon, rootView);
      if (videoPlayIcon == null) {
        id = R.id.video_play_icon;
        break missingId;
      }

      ImageView videoThumbnail = (ImageView) FragmentScopes.findChildViewById(R.id.video_thumbnail, rootView);
      if (videoThumbnail == null) {
        id = R.id.video_thumbnail;
        break missingId;
      }

      TextView videoTitle = (TextView) FragmentScopes.findChildViewById(R.id.video_title, rootView);
      if (videoTitle == null) {
        id = R.id.video_title;
        break missingId;
      }

      return new ItemNewsCardVideoBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
