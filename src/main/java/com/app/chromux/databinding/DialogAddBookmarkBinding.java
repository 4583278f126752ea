/*
 * Inflates the add-bookmark dialog and checks that it holds two TextInputLayouts, one for the
 * title and one for the URL, inside a LinearLayout root. A missing input raises a
 * NullPointerException naming it, and the returned binding holds no references to either field.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.FragmentScopes;

/**
 * Has no fields; callers must find the input layouts themselves after bind succeeds.
 */
public final class DialogAddBookmarkBinding {
  @NonNull
  public static DialogAddBookmarkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
    id = R.id.input_title;
    if ((TextInputLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.input_url;
    if ((TextInputLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    LinearLayout root = (LinearLayout) rootView;
    // Reached only when both inputs exist and the root cast to LinearLayout succeeded.
    return new DialogAddBookmarkBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogAddBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes layout params during inflation; attaching happens through addView,
   * which throws NullPointerException if attachToParent is true and parent is null.
   */
  @NonNull
  public static DialogAddBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
