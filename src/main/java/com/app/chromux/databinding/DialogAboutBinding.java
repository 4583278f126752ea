/*
 * Inflates the About dialog, a LinearLayout that must contain a policy button, a version chip and
 * a logo image. bind checks these three IDs in that order and then casts the root. It returns an
 * empty binding, or throws a NullPointerException naming the first absent view.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.imageview.ShapeableImageView;

import unnamed.FragmentScopes;

/**
 * Stores nothing; an instance only proves the three views were found.
 */
public final class DialogAboutBinding {
  /**
   * id tracks the current lookup, so a layout lacking chip_version passes the policy check and
   * then breaks with id set to the chip's ID.
   */
  @NonNull
  public static DialogAboutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
    id = R.id.btn_policy;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.chip_version;
    if ((Chip) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.img_logo;
    if ((ShapeableImageView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    LinearLayout root = (LinearLayout) rootView;
    // Reached only if all three views exist and the root is a LinearLayout.
    return new DialogAboutBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the view is added with addView
   * after inflation rather than by the inflater.
   */
  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
