/*
 * Inflates R.layout.item_calendar_category_chip, whose root must itself be a TextView because bind
 * makes no child lookups. bind rejects a null view with a NullPointerException and otherwise only
 * casts, returning an instance with no fields.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

public final class ItemCalendarCategoryChipBinding {
  @NonNull
  public static ItemCalendarCategoryChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarCategoryChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_calendar_category_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarCategoryChipBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null rootView would pass the cast and
    // yield an instance. The check turns that case into a NullPointerException with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here.
    TextView root = (TextView) rootView;
    return new ItemCalendarCategoryChipBinding();
  }
}
