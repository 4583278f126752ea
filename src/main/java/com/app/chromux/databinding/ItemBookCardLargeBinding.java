/*
 * Holds the views of the large book card. inflate creates the card from
 * R.layout.item_book_card_large, and bind resolves the cover image and four text views by id
 * beneath a CardView root. Lookups run in a fixed order and stop at the first one that returns
 * null; that id becomes the NullPointerException message. Every field is therefore non-null once
 * construction succeeds.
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

public final class ItemBookCardLargeBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final TextView downloadsText;

  @NonNull
  public final TextView titleText;

  public ItemBookCardLargeBinding(@NonNull CardView rootView, @NonNull ImageView coverImage,
      @NonNull TextView authorText, @NonNull TextView badgeText, @NonNull TextView downloadsText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.authorText = authorText;
    this.badgeText = badgeText;
    this.downloadsText = downloadsText;
    this.titleText = titleText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookCardLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookCardLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so the parent only supplies layout params. The add
    // happens on the next line, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.item_book_card_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookCardLargeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // The lookup order only decides which id is reported. If both the cover and the title are
      // absent, the message names imageViewCover.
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

      id = R.id.textViewBadge;
      TextView badgeText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (badgeText == null) {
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

      // The cast throws ClassCastException if the layout root is not a CardView. It runs only
      // after all five children were found.
      return new ItemBookCardLargeBinding((CardView) rootView, coverImage, authorText, badgeText,
          downloadsText, titleText);
    }
    // id is the one that failed, because each step assigns id before its lookup and breaks right
    // after a null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
