/*
 * Inflates and validates the home-menu bottom sheet, a NestedScrollView holding thirteen
 * MaterialButtons and two MaterialSwitches. Both inflate overloads end in bind, which looks up
 * every required child ID in a fixed order and stops at the first lookup that returns null. The
 * binding it returns has no fields, so a caller that needs a button must find it again from the
 * root it inflated. bind only proves that the views exist.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import unnamed.FragmentScopes;

/**
 * An instance carries no state; it only shows that bind found every required view in the hierarchy
 * it was given.
 */
public final class BottomSheetHomeMenuBinding {
  /**
   * Each required ID is stored in id just before its lookup, so when a null result breaks out of
   * the missingId block, id still holds the absent view's ID for the exception message. A view
   * that exists under an expected ID but has another type fails its cast with ClassCastException
   * instead.
   */
  @NonNull
  public static BottomSheetHomeMenuBinding bind(@NonNull View rootView) {
    int id;
    // The return statement is the last statement in this labeled block, so a break skips it and
    // control always reaches the missing-view exception.
    missingId: {
    id = R.id.btn_menu_about;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_adblock;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_back;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_bookmarks;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_downloads;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_forward;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_history;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_incognito;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_ludo;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_new_tab;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_print;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_settings;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_menu_vault;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.switch_dark_mode;
    if ((MaterialSwitch) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.switch_desktop_mode;
    if ((MaterialSwitch) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    NestedScrollView root = (NestedScrollView) rootView;
    // This return is reached only after all fifteen lookups succeed and the root passes the
    // NestedScrollView cast; a root of any other type throws ClassCastException just before this
    // line.
    return new BottomSheetHomeMenuBinding();
    }
    // getResourceName turns the numeric ID into its full resource name, so a missing
    // switch_desktop_mode is reported by that name rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with no parent and no attachment, so the inflater has no parent from which to build
   * the root's layout params.
   */
  @NonNull
  public static BottomSheetHomeMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attachToRoot false so it can supply layout params without
   * attaching the view. The view is then added by hand only when attachToParent is set, so passing
   * true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static BottomSheetHomeMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_home_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
