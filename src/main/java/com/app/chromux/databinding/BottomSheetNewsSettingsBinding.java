/*
 * Inflates the news-settings bottom sheet and checks that its two language buttons, language
 * toggle group, category chip group, two section containers and four text views are present. bind
 * tests these ten child IDs in sequence and returns an empty binding. The root is cast to
 * NestedScrollView partway through, after the chip group check, so the first failure decides the
 * error. A missing language button is reported as a missing ID, while a root of the wrong type
 * throws ClassCastException before any later missing view is reported.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;

import unnamed.FragmentScopes;

/**
 * Holds no view references; an instance only confirms that the inflated layout contained every
 * checked view.
 */
public final class BottomSheetNewsSettingsBinding {
  /**
   * id always holds the last ID tried, so a null lookup breaks to the exception below and names
   * exactly that view; for example, an absent chip_group_settings is reported by its own resource
   * name.
   */
  @NonNull
  public static BottomSheetNewsSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
    id = R.id.btn_lang_english;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_lang_hindi;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.chip_group_settings;
    if ((ChipGroup) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    NestedScrollView root = (NestedScrollView) rootView;

    id = R.id.section_news_categories;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.section_news_language;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.toggle_language;
    if ((MaterialButtonToggleGroup) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.txt_category_header;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.txt_current_language;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.txt_news_settings_subtitle;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.txt_news_settings_title;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Reached only when all ten lookups return views and the root cast to NestedScrollView has
    // succeeded.
    return new BottomSheetNewsSettingsBinding();
    }
    // The message appends the resource name of whichever ID was current when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Passes a null parent and false, so the view is neither attached nor given parent-derived
   * layout params.
   */
  @NonNull
  public static BottomSheetNewsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params during inflation. The view is attached afterwards
   * only if attachToParent is true, and in that case parent must be non-null or addView throws
   * NullPointerException.
   */
  @NonNull
  public static BottomSheetNewsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_news_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
