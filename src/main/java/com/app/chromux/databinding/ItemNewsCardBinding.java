/*
 * Inflates item_news_card and checks its eleven required children: the alternate-sources line and
 * image, then category, description, source and title, the save and share controls, time, the
 * trending badge and the video play icon. inflate always passes the new root to bind, which throws
 * NullPointerException naming the first absent child in that order. Once all children pass, the
 * root must cast to CardView, and the binding keeps only the play-icon FrameLayout.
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
import androidx.cardview.widget.CardView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemNewsCardBinding {
  /**
   * The single child kept. In this layout it is a FrameLayout, and bind casts it as one.
   */
  @NonNull
  public final FrameLayout videoPlayIcon;

  public ItemNewsCardBinding(@NonNull FrameLayout videoPlayIcon) {
    this.videoPlayIcon = videoPlayIcon;
  }

  @NonNull
  public static ItemNewsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_news_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the root whether or not it was attached, so the check runs the same in both
    // cases.
    return bind(root);
  }

  @NonNull
  public static ItemNewsCardBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The lookup order fixes which id the error names. For example, with both image and time
      // absent, the image check at the second step breaks first and time is never reached.
      TextView altSourcesLine = (TextView) FragmentScopes.findChildViewById(R.id.alt_sources_line, rootView);
      if (altSourcesLine == null) {
        id = R.id.alt_sources_line;
        break missingId;
      }

      ImageView image = (ImageView) FragmentScopes.findChildViewById(R.id.image, rootView);
      if (image == null) {
        id = R.id.image;
        break missingId;
      }

      TextView newsCategory = (TextView) FragmentScopes.findChildViewById(R.id.news_category, rootView);
      if (newsCategory == null) {
        id = R.id.news_category;
        break missingId;
      }

      TextView newsDescription = (TextView) FragmentScopes.findChildViewById(R.id.news_description, rootView);
      if (newsDescription == null) {
        id = R.id.news_description;
        break missingId;
      }

      TextView newsSource = (TextView) FragmentScopes.findChildViewById(R.id.news_source, rootView);
      if (newsSource == null) {
        id = R.id.news_source;
        break missingId;
      }

      TextView newsTitle = (TextView) FragmentScopes.findChildViewById(R.id.news_title, rootView);
      if (newsTitle == null) {
        id = R.id.news_title;
        break missingId;
      }

      ImageView saveBtn = (ImageView) FragmentScopes.findChildViewById(R.id.save_btn, rootView);
      if (saveBtn == null) {
        id = R.id.save_btn;
        break missingId;
      }

      ImageView shareButton = (ImageView) FragmentScopes.findChildViewById(R.id.share_button, rootView);
      if (shareButton == null) {
        id = R.id.share_button;
        break missingId;
      }

      TextView time = (TextView) FragmentScopes.findChildViewById(R.id.time, rootView);
      if (time == null) {
        id = R.id.time;
        break missingId;
      }

      TextView trendingBadge = (TextView) FragmentScopes.findChildViewById(R.id.trending_badge, rootView);
      if (trendingBadge == null) {
        id = R.id.trending_badge;
        break missingId;
      }

      // Looked up last, so the kept view is only obtained once all ten earlier checks have passed.
      FrameLayout videoPlayIcon = (FrameLayout) FragmentScopes.findChildViewById(R.id.video_play_icon, rootView);
      if (videoPlayIcon == null) {
        id = R.id.video_play_icon;
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException only at this point, after all
      // lookups.
      CardView root = (CardView) rootView;

      return new ItemNewsCardBinding(videoPlayIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
