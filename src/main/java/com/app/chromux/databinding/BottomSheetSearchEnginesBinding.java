/*
 * Inflates the search-engine picker, a LinearLayout with five LinearLayout rows, each matched by
 * an ImageView. bind checks all five rows first, then the five images, then casts the root. The
 * first missing view stops the check with a NullPointerException that carries its resource name.
 * The returned binding keeps none of these views, so callers look up rows again to attach click
 * handling.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

import unnamed.FragmentScopes;

/**
 * Has no fields; an instance only means the layout contained every row and icon.
 */
public final class BottomSheetSearchEnginesBinding {
  /**
   * id is reassigned before each lookup, so it always names the view whose absence triggered the
   * break; a layout missing only img_se_yahoo passes the first nine checks and then reports that
   * ID.
   */
  @NonNull
  public static BottomSheetSearchEnginesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
    id = R.id.btn_se_bing;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_se_duckduckgo;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_se_google;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_se_startpage;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_se_yahoo;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.img_se_bing;
    if ((ImageView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.img_se_duckduckgo;
    if ((ImageView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.img_se_google;
    if ((ImageView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.img_se_startpage;
    if ((ImageView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.img_se_yahoo;
    if ((ImageView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    LinearLayout root = (LinearLayout) rootView;
    // Reached only after all ten children exist and the root is confirmed to be a LinearLayout;
    // any other root type throws ClassCastException on the cast just before.
    return new BottomSheetSearchEnginesBinding();
    }
    // Leaving the block by break lands here, and the resource name of the current id goes into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Equivalent to inflating with a null parent and no attachment.
   */
  @NonNull
  public static BottomSheetSearchEnginesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it directly; the
   * inflater itself never attaches because it always receives false.
   */
  @NonNull
  public static BottomSheetSearchEnginesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_search_engines, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
