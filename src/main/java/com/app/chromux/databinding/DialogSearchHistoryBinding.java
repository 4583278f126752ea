/*
 * Inflates the search-history dialog and checks that its single TextInputLayout, input_search, is
 * present inside a LinearLayout root. bind throws a NullPointerException naming that ID if it is
 * absent, and otherwise returns an empty binding.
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
 * Holds no fields; the input layout is verified but not kept.
 */
public final class DialogSearchHistoryBinding {
  @NonNull
  public static DialogSearchHistoryBinding bind(@NonNull View rootView) {
    // searchIndex holds the resource ID of input_search, so the exception below can name it.
    int searchIndex;
    missingId: {
    searchIndex = R.id.input_search;
    TextInputLayout search = (TextInputLayout) FragmentScopes.findChildViewById(searchIndex, rootView);
    if (search == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    LinearLayout root = (LinearLayout) rootView;
    // Reached only if the input exists and the root cast to LinearLayout succeeded.
    return new DialogSearchHistoryBinding();
    }
    String missingId = rootView.getResources().getResourceName(searchIndex);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true calls addView on parent directly, so a null parent then throws
   * NullPointerException.
   */
  @NonNull
  public static DialogSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
