/*
 * Checks the settings layout for its app bar, fragment container view and toolbar before returning
 * a binding. If one is missing, it throws a NullPointerException with that view's resource name.
 * Both inflate overloads end in bind, so the check applies whether callers inflate here or pass a
 * view they already have.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.app.chromux.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import unnamed.FragmentScopes;

public final class ActivitySettingsBinding {
  public static ActivitySettingsBinding bind(View view) {
    // Tracks the id being resolved, so the throw below can name it.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) FragmentScopes.findChildViewById(id, view);
      if (appBarLayout == null) {
        break missingId;
      }

      // Example: with the app bar present but no settings_container, id is R.id.settings_container
      // at the break, and toolbar is never looked up.
      id = R.id.settings_container;
      FragmentContainerView settingsContainer =
          (FragmentContainerView) FragmentScopes.findChildViewById(id, view);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) FragmentScopes.findChildViewById(id, view);
      if (toolbar == null) {
        break missingId;
      }

      CoordinatorLayout rootLayout = (CoordinatorLayout) view;

      return new ActivitySettingsBinding();
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately by addView; a null parent together with attachToParent true
    // fails there.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
