/*
 * Inflates item_trending_search_card and confirms that its four required children exist under a
 * ConstraintLayout root before returning a binding with no fields. A missing child stops bind with
 * a NullPointerException naming that child's ID, so a layout that does not match is caught at
 * inflation.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemTrendingSearchCardBinding {
  @NonNull
  public static ItemTrendingSearchCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrendingSearchCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, here it only shapes LayoutParams. Attaching happens below, so this
    // call returns the root itself.
    View root = inflater.inflate(R.layout.item_trending_search_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrendingSearchCardBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // id is assigned before each lookup, so when a null result breaks out of this block the
    // message always matches the view that was missing.
    missingId: {
      id = R.id.icon_arrow;
      ImageView iconArrow = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (iconArrow == null) {
        break missingId;
      }

      id = R.id.text_query;
      TextView textQuery = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textQuery == null) {
        break missingId;
      }

      // If icon_arrow and text_query are present but text_rank is not, id becomes R.id.text_rank
      // and the text_volume check is skipped.
      id = R.id.text_rank;
      TextView textRank = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textRank == null) {
        break missingId;
      }

      id = R.id.text_volume;
      TextView textVolume = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textVolume == null) {
        break missingId;
      }

      // A root of any other type throws ClassCastException here, after the four children were
      // found.
      ConstraintLayout root = (ConstraintLayout) rootView;
      return new ItemTrendingSearchCardBinding();
    }
    // Reached only through a break; getResourceName turns the ID into a package:id/entry string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
