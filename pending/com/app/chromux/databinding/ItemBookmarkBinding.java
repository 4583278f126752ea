/*
 * Holds the views of a bookmark row. inflate creates R.layout.item_bookmark, and bind resolves the
 * favicon, timestamp, title and URL views under a MaterialCardView root. Lookups run in a fixed
 * order, and the first null aborts with a NullPointerException naming that id, so every field of a
 * built instance is non-null.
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

public final class ItemBookmarkBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView imgFavicon;

  @NonNull
  public final TextView textTimestamp;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textUrl;

  /**
   * Takes the root as the last argument rather than the first. Three parameters are TextViews, so
   * swapping any two of them would compile and mislabel the fields.
   */
  public ItemBookmarkBinding(@NonNull ImageView imgFavicon, @NonNull TextView textTimestamp,
      @NonNull TextView textTitle, @NonNull TextView textUrl,
      @NonNull MaterialCardView rootView) {
    this.rootView = rootView;
    this.imgFavicon = imgFavicon;
    this.textTimestamp = textTimestamp;
    this.textTitle = textTitle;
    this.textUrl = textUrl;
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root only when attachToParent is true. In that case parent
    // must be non-null.
    View root = inflater.inflate(R.layout.item_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookmarkBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.img_favicon;
      ImageView imgFavicon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgFavicon == null) {
        break missingId;
      }

      id = R.id.text_timestamp;
      TextView textTimestamp = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textTimestamp == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_url;
      TextView textUrl = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textUrl == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a MaterialCardView; it runs only
      // after all four children were found.
      return new ItemBookmarkBinding(imgFavicon, textTimestamp, textTitle, textUrl,
          (MaterialCardView) rootView);
    }
    // Names the id of the first lookup that returned null, since id is reassigned before each
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
