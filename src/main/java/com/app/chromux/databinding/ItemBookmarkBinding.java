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
  public final ImageView faviconImage;

  @NonNull
  public final TextView timestampText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView urlText;

  /**
   * Takes the root as the last argument rather than the first. Three parameters are TextViews, so
   * swapping any two of them would compile and mislabel the fields.
   */
  public ItemBookmarkBinding(@NonNull ImageView faviconImage, @NonNull TextView timestampText,
      @NonNull TextView titleText, @NonNull TextView urlText,
      @NonNull MaterialCardView rootView) {
    this.rootView = rootView;
    this.faviconImage = faviconImage;
    this.timestampText = timestampText;
    this.titleText = titleText;
    this.urlText = urlText;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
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
      ImageView faviconImage = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (faviconImage == null) {
        break missingId;
      }

      id = R.id.text_timestamp;
      TextView timestampText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (timestampText == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView titleText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.text_url;
      TextView urlText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (urlText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a MaterialCardView; it runs only
      // after all four children were found.
      return new ItemBookmarkBinding(faviconImage, timestampText, titleText, urlText,
          (MaterialCardView) rootView);
    }
    // Names the id of the first lookup that returned null, since id is reassigned before each
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
