/*
 * Binds the item_history row layout, whose root is a MaterialCardView, to typed fields for its
 * selection checkbox, arrow and favicon images, and timestamp, title and URL texts. The
 * one-argument inflate passes a null parent and no attachment. The three-argument one inflates
 * against the given parent, optionally adds the root to it, and hands the root to bind. bind
 * resolves the six children in a fixed order and throws NullPointerException naming the first
 * missing id, so callers get either a fully populated holder or an exception.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemHistoryBinding {
  /**
   * The layout root, cast in bind. A root of any other class fails there with ClassCastException.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final CheckBox checkboxSelection;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final ImageView imgFavicon;

  @NonNull
  public final TextView textTimestamp;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textUrl;

  public ItemHistoryBinding(@NonNull MaterialCardView rootView,
      @NonNull CheckBox checkboxSelection, @NonNull ImageView imgArrow,
      @NonNull ImageView imgFavicon, @NonNull TextView textTimestamp,
      @NonNull TextView textTitle, @NonNull TextView textUrl) {
    this.rootView = rootView;
    this.checkboxSelection = checkboxSelection;
    this.imgArrow = imgArrow;
    this.imgFavicon = imgFavicon;
    this.textTimestamp = textTimestamp;
    this.textTitle = textTitle;
    this.textUrl = textUrl;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-specific layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    // The label lets each failed check jump past the return to the throw below. The block only
    // ends by return or break, so id is always assigned when the throw is reached.
    missingId: {
      CheckBox checkboxSelection = (CheckBox) FragmentScopes.findChildViewById(R.id.checkbox_selection, rootView);
      if (checkboxSelection == null) {
        id = R.id.checkbox_selection;
        break missingId;
      }

      ImageView imgArrow = (ImageView) FragmentScopes.findChildViewById(R.id.img_arrow, rootView);
      if (imgArrow == null) {
        id = R.id.img_arrow;
        break missingId;
      }

      ImageView imgFavicon = (ImageView) FragmentScopes.findChildViewById(R.id.img_favicon, rootView);
      if (imgFavicon == null) {
        id = R.id.img_favicon;
        break missingId;
      }

      TextView textTimestamp = (TextView) FragmentScopes.findChildViewById(R.id.text_timestamp, rootView);
      if (textTimestamp == null) {
        id = R.id.text_timestamp;
        break missingId;
      }

      TextView textTitle = (TextView) FragmentScopes.findChildViewById(R.id.text_title, rootView);
      if (textTitle == null) {
        id = R.id.text_title;
        break missingId;
      }

      TextView textUrl = (TextView) FragmentScopes.findChildViewById(R.id.text_url, rootView);
      if (textUrl == null) {
        id = R.id.text_url;
        break missingId;
      }

      return new ItemHistoryBinding((MaterialCardView) rootView, checkboxSelection, imgArrow,
          imgFavicon, textTimestamp, textTitle, textUrl);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
