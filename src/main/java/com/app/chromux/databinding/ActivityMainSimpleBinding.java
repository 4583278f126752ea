/*
 * A smaller form of the main layout binding. It requires only the bottom navigation view and the
 * fragment container, keeps the container, and throws a NullPointerException naming whichever of
 * the two ids is missing first.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import unnamed.FragmentScopes;

public final class ActivityMainSimpleBinding {
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Stores the container unchecked; bind is the path that guarantees it exists.
   */
  public ActivityMainSimpleBinding(@NonNull FrameLayout fragmentContainer) {
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public static ActivityMainSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainSimpleBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so the throw can name it after a break.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation =
          (BottomNavigationView) FragmentScopes.findChildViewById(id, rootView);
      if (bottomNavigation == null) {
        break missingId;
      }

      // Reached only when bottom_navigation was found, so a layout missing both views reports
      // bottom_navigation.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (fragmentContainer == null) {
        break missingId;
      }

      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ActivityMainSimpleBinding(fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
