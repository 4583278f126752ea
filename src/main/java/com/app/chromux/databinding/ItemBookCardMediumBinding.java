/*
 * Holds the views of the medium book card, which uses the same child ids as the large card minus
 * the badge. inflate builds R.layout.item_book_card_medium, and bind resolves the cover, author,
 * downloads and title views beneath a CardView root. A failed lookup aborts binding with a
 * NullPointerException naming the first missing id, so a constructed instance never holds null
 * views.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemBookCardMediumBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView downloadsText;

  @NonNull
  public final TextView titleText;

  public ItemBookCardMediumBinding(@NonNull CardView rootView, @NonNull ImageView coverImage,
      @NonNull TextView authorText, @NonNull TextView downloadsText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.authorText = authorText;
    this.downloadsText = downloadsText;
    this.titleText = titleText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookCardMediumBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookCardMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds manually, so a non-null parent contributes layout params even
    // when attachToParent is false. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_book_card_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookCardMediumBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.imageViewCover;
      ImageView coverImage = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.textViewAuthor;
      TextView authorText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.textViewDownloads;
      TextView downloadsText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (downloadsText == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView titleText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (titleText == null) {
        break missingId;
      }

      // The root cast runs last; a root that is not a CardView throws ClassCastException only
      // after all four children resolved.
      return new ItemBookCardMediumBinding((CardView) rootView, coverImage, authorText,
          downloadsText, titleText);
    }
    // Reports the first id whose lookup returned null, because id is assigned just before each
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
