/*
 * Inflates item_upcoming_festival, requires seven children under a CardView root, and keeps the
 * categoryColorBar view in the binding. Both inflate overloads end in bind. bind either returns a
 * binding whose categoryColorBar is non-null or throws a NullPointerException naming the first
 * missing ID in lookup order.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemUpcomingFestivalBinding {
  @NonNull
  public final View categoryColorBar;

  public ItemUpcomingFestivalBinding(@NonNull View categoryColorBar) {
    this.categoryColorBar = categoryColorBar;
  }

  @NonNull
  public static ItemUpcomingFestivalBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpcomingFestivalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the CardView root that bind searches; a given
    // parent only provides LayoutParams here.
    View root = inflater.inflate(R.layout.item_upcoming_festival, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpcomingFestivalBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // Each null lookup breaks to the throw with id holding that lookup's ID, so the reported name
    // always matches the missing view.
    missingId: {
      // categoryColorBar is looked up as a plain View with no cast; the later lookups cast to
      // TextView or LinearLayout and would throw ClassCastException on a mismatched type.
      id = R.id.categoryColorBar;
      View categoryColorBar = FragmentScopes.findChildViewById(id, rootView);
      if (categoryColorBar == null) {
        break missingId;
      }

      id = R.id.countdownBadge;
      TextView countdownBadge = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (countdownBadge == null) {
        break missingId;
      }

      id = R.id.namesBlock;
      LinearLayout namesBlock = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (namesBlock == null) {
        break missingId;
      }

      id = R.id.txtFestivalDate;
      TextView txtFestivalDate = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtFestivalDate == null) {
        break missingId;
      }

      id = R.id.txtFestivalEmoji;
      TextView txtFestivalEmoji = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtFestivalEmoji == null) {
        break missingId;
      }

      id = R.id.txtFestivalHindiName;
      TextView txtFestivalHindiName = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtFestivalHindiName == null) {
        break missingId;
      }

      id = R.id.txtFestivalName;
      TextView txtFestivalName = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtFestivalName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView, once all seven children are
      // found.
      CardView root = (CardView) rootView;
      return new ItemUpcomingFestivalBinding(categoryColorBar);
    }
    // Only reached through a break; converts the ID to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
