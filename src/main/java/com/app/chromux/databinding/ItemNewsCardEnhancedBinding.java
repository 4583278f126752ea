/*
 * Inflates item_news_card_enhanced and checks that it holds bookmark and share button layouts plus
 * category, description, image, source, time and title views, with a MaterialCardView root. The
 * binding it returns carries no view references, so a successful bind only confirms the layout's
 * structure. Either inflate overload leads into bind, which throws NullPointerException with the
 * resource name of the first missing child.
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

public final class ItemNewsCardEnhancedBinding {
  @NonNull
  public static ItemNewsCardEnhancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsCardEnhancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. The separate addView step
    // below does any attaching.
    View root = inflater.inflate(R.layout.item_news_card_enhanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsCardEnhancedBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      LinearLayout btnBookmark = (LinearLayout) FragmentScopes.findChildViewById(R.id.btn_bookmark, rootView);
      if (btnBookmark == null) {
        id = R.id.btn_bookmark;
        break missingId;
      }

      LinearLayout btnShare = (LinearLayout) FragmentScopes.findChildViewById(R.id.btn_share, rootView);
      if (btnShare == null) {
        id = R.id.btn_share;
        break missingId;
      }

      // The root cast sits between the button checks and the text checks. A wrong root type is
      // reported only if both buttons exist, and before any text view is looked up.
      MaterialCardView root = (MaterialCardView) rootView;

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

      ImageView newsImage = (ImageView) FragmentScopes.findChildViewById(R.id.news_image, rootView);
      if (newsImage == null) {
        id = R.id.news_image;
        break missingId;
      }

      TextView newsSource = (TextView) FragmentScopes.findChildViewById(R.id.news_source, rootView);
      if (newsSource == null) {
        id = R.id.news_source;
        break missingId;
      }

      TextView newsTime = (TextView) FragmentScopes.findChildViewById(R.id.news_time, rootView);
      if (newsTime == null) {
        id = R.id.news_time;
        break missingId;
      }

      TextView newsTitle = (TextView) FragmentScopes.findChildViewById(R.id.news_title, rootView);
      if (newsTitle == null) {
        id = R.id.news_title;
        break missingId;
      }

      return new ItemNewsCardEnhancedBinding();
    }
    // Turns the stored id into a full resource name, so the message says which child was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
