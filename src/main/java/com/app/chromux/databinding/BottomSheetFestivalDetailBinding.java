/*
 * Checks the festival detail bottom-sheet layout. bind looks up a RecyclerView, a plain View and
 * seven TextViews in order. It throws a NullPointerException with the resource name of the first
 * id that is missing. Only slideIndicator is kept on the binding; the other views are required but
 * not exposed. inflate builds R.layout.bottom_sheet_festival_detail and always ends in bind.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class BottomSheetFestivalDetailBinding {
  @NonNull
  public final View slideIndicator;

  /**
   * Stores the view unchecked; bind is what guarantees it is non-null.
   */
  public BottomSheetFestivalDetailBinding(@NonNull View slideIndicator) {
    this.slideIndicator = slideIndicator;
  }

  public static BottomSheetFestivalDetailBinding bind(View view) {
    // Reassigned before each of the nine lookups, so a break leaves it on the view that failed.
    int id;
    missingId: {
      id = R.id.rvFestivalImages;
      RecyclerView rvFestivalImages = (RecyclerView) FragmentScopes.findChildViewById(id, view);
      if (rvFestivalImages == null) {
        break missingId;
      }

      id = R.id.slideIndicator;
      // Unlike the other lookups this result is not cast, so the type of the view under this id is
      // never checked.
      View slideIndicator = FragmentScopes.findChildViewById(id, view);
      if (slideIndicator == null) {
        break missingId;
      }

      id = R.id.txtDetailCategory;
      TextView txtDetailCategory = (TextView) FragmentScopes.findChildViewById(id, view);
      if (txtDetailCategory == null) {
        break missingId;
      }

      id = R.id.txtDetailDate;
      TextView txtDetailDate = (TextView) FragmentScopes.findChildViewById(id, view);
      if (txtDetailDate == null) {
        break missingId;
      }

      id = R.id.txtDetailDesc;
      TextView txtDetailDesc = (TextView) FragmentScopes.findChildViewById(id, view);
      if (txtDetailDesc == null) {
        break missingId;
      }

      // Example: if every view up to txtDetailDesc resolves but txtDetailDescHindi does not, id
      // holds R.id.txtDetailDescHindi at the break, and the last three text views are never looked
      // up.
      id = R.id.txtDetailDescHindi;
      TextView txtDetailDescHindi = (TextView) FragmentScopes.findChildViewById(id, view);
      if (txtDetailDescHindi == null) {
        break missingId;
      }

      id = R.id.txtDetailEmoji;
      TextView txtDetailEmoji = (TextView) FragmentScopes.findChildViewById(id, view);
      if (txtDetailEmoji == null) {
        break missingId;
      }

      id = R.id.txtDetailHindiName;
      TextView txtDetailHindiName = (TextView) FragmentScopes.findChildViewById(id, view);
      if (txtDetailHindiName == null) {
        break missingId;
      }

      id = R.id.txtDetailName;
      TextView txtDetailName = (TextView) FragmentScopes.findChildViewById(id, view);
      if (txtDetailName == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) view;

      // Of the nine views found, only slideIndicator is passed on; the rest are presence checks
      // only.
      return new BottomSheetFestivalDetailBinding(slideIndicator);
    }
    // Turns the failing id into its resource name for the exception text.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BottomSheetFestivalDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFestivalDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives only layout params; addView below attaches the root and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_festival_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
