/*
 * Binds the item_recent_book card to typed fields for its cover and downloaded-state images, its
 * reading progress bar, and its author, continue and title texts. inflate inflates against an
 * optional parent, attaches only when asked, and passes the root to bind. bind looks up the six
 * children in order and throws NullPointerException naming the first missing one. Otherwise it
 * casts the root to MaterialCardView and stores everything in final fields of a fully populated
 * holder.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemRecentBookBinding {
  /**
   * The layout root. bind casts it only after all six children are found, so a root that is not a
   * MaterialCardView throws ClassCastException at that last step.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView imageViewCover;

  @NonNull
  public final ImageView imageViewDownloaded;

  /**
   * A ProgressBar, so a child with this id of any other class fails the cast in bind.
   */
  @NonNull
  public final ProgressBar progressBarReading;

  @NonNull
  public final TextView textViewAuthor;

  @NonNull
  public final TextView textViewContinue;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Public, so a binding can be built from views obtained elsewhere. bind is the path that checks
   * the views first.
   */
  public ItemRecentBookBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView imageViewCover, @NonNull ImageView imageViewDownloaded,
      @NonNull ProgressBar progressBarReading, @NonNull TextView textViewAuthor,
      @NonNull TextView textViewContinue, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewCover = imageViewCover;
    this.imageViewDownloaded = imageViewDownloaded;
    this.progressBarReading = progressBarReading;
    this.textViewAuthor = textViewAuthor;
    this.textViewContinue = textViewContinue;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public static ItemRecentBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecentBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recent_book, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecentBookBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Each lookup result is tested for null before the next one runs. For example, if
      // imageViewCover exists but progressBarReading does not, the block breaks at the third check
      // with id set to R.id.progressBarReading.
      ImageView imageViewCover = (ImageView) FragmentScopes.findChildViewById(R.id.imageViewCover, rootView);
      if (imageViewCover == null) {
        id = R.id.imageViewCover;
        break missingId;
      }

      ImageView imageViewDownloaded = (ImageView) FragmentScopes.findChildViewById(R.id.imageViewDownloaded, rootView);
      if (imageViewDownloaded == null) {
        id = R.id.imageViewDownloaded;
        break missingId;
      }

      ProgressBar progressBarReading = (ProgressBar) FragmentScopes.findChildViewById(R.id.progressBarReading, rootView);
      if (progressBarReading == null) {
        id = R.id.progressBarReading;
        break missingId;
      }

      TextView textViewAuthor = (TextView) FragmentScopes.findChildViewById(R.id.textViewAuthor, rootView);
      if (textViewAuthor == null) {
        id = R.id.textViewAuthor;
        break missingId;
      }

      TextView textViewContinue = (TextView) FragmentScopes.findChildViewById(R.id.textViewContinue, rootView);
      if (textViewContinue == null) {
        id = R.id.textViewContinue;
        break missingId;
      }

      TextView textViewTitle = (TextView) FragmentScopes.findChildViewById(R.id.textViewTitle, rootView);
      if (textViewTitle == null) {
        id = R.id.textViewTitle;
        break missingId;
      }

      return new ItemRecentBookBinding((MaterialCardView) rootView, imageViewCover,
          imageViewDownloaded, progressBarReading, textViewAuthor, textViewContinue, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
