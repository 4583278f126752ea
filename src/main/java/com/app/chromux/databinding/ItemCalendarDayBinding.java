/*
 * Binds one day cell of a calendar grid. inflate creates R.layout.item_calendar_day, and bind
 * requires the festivalDot, todayBg and txtDayNumber children under a ConstraintLayout root. Only
 * the dot and the background are kept. The first lookup that returns null aborts with a
 * NullPointerException naming that id.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemCalendarDayBinding {
  /**
   * Typed as a plain View, so the layout may use any view class for this id without a cast
   * failing.
   */
  @NonNull
  public final View festivalDot;

  @NonNull
  public final View todayBg;

  public ItemCalendarDayBinding(@NonNull View festivalDot, @NonNull View todayBg) {
    this.festivalDot = festivalDot;
    this.todayBg = todayBg;
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarDayBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.festivalDot;
      View festivalDot = FragmentScopes.findChildViewById(id, rootView);
      if (festivalDot == null) {
        break missingId;
      }

      // Also stored as a plain View with no cast, like festivalDot.
      id = R.id.todayBg;
      View todayBg = FragmentScopes.findChildViewById(id, rootView);
      if (todayBg == null) {
        break missingId;
      }

      // txtDayNumber has to exist, but it is not kept. A layout without it fails binding even
      // though the instance never exposes it.
      id = R.id.txtDayNumber;
      TextView txtDayNumber = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtDayNumber == null) {
        break missingId;
      }

      // Only checks the root type; a root other than ConstraintLayout throws ClassCastException
      // after all three children were found.
      ConstraintLayout root = (ConstraintLayout) rootView;
      return new ItemCalendarDayBinding(festivalDot, todayBg);
    }
    // id names the first child that was missing, in the order festivalDot, todayBg, txtDayNumber.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
