/*
 * Inflates and checks the main screen layout, which must contain seventeen views: a bottom
 * navigation view, six image buttons, three indicator images, two text views and several
 * containers. The binding keeps only the ad container and the fragment container. bind still
 * requires every other id, so removing any of them from the layout makes binding throw. Lookups
 * run in a fixed order, and the first null result is reported by resource name through a
 * NullPointerException. Both inflate overloads end in bind, so the same check applies whichever
 * entry point is used.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import unnamed.FragmentScopes;

public final class ActivityMainBinding {
  @NonNull
  public final FrameLayout adContainerView;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Assigns both views without checking them; calling bind is what guarantees they are present.
   */
  public ActivityMainBinding(@NonNull FrameLayout adContainerView,
      @NonNull FrameLayout fragmentContainer) {
    this.adContainerView = adContainerView;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root is neither given parent layout params
    // nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by the addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Set before each lookup so that the code after the labeled block knows which id was being
    // checked when a break occurred.
    int id;
    missingId: {
      id = R.id.ad_container_view;
      FrameLayout adContainerView = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (adContainerView == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation =
          (BottomNavigationView) FragmentScopes.findChildViewById(id, rootView);
      if (bottomNavigation == null) {
        break missingId;
      }

      // Example: if ad_container_view and bottom_navigation resolve but btn_back does not, id is
      // R.id.btn_back at the break, so the message names that entry even though later views such
      // as btn_bookmark were never looked up.
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bookmark;
      ImageButton btnBookmark = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageButton btnForward = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageButton btnRefresh = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_tab_counter;
      ImageButton btnTabCounter = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnTabCounter == null) {
        break missingId;
      }

      id = R.id.btn_web_menu;
      ImageButton btnWebMenu = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnWebMenu == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.img_camera_indicator;
      ImageView imgCameraIndicator = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgCameraIndicator == null) {
        break missingId;
      }

      id = R.id.img_mic_indicator;
      ImageView imgMicIndicator = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgMicIndicator == null) {
        break missingId;
      }

      id = R.id.img_security_lock;
      ImageView imgSecurityLock = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgSecurityLock == null) {
        break missingId;
      }

      id = R.id.omnibox_container;
      LinearLayout omniboxContainer = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (omniboxContainer == null) {
        break missingId;
      }

      id = R.id.top_app_bar_container;
      LinearLayout topAppBarContainer =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (topAppBarContainer == null) {
        break missingId;
      }

      id = R.id.txt_current_url;
      TextView txtCurrentUrl = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtCurrentUrl == null) {
        break missingId;
      }

      id = R.id.txt_tab_count;
      TextView txtTabCount = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtTabCount == null) {
        break missingId;
      }

      id = R.id.web_controls_container;
      LinearLayout webControlsContainer =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (webControlsContainer == null) {
        break missingId;
      }

      LinearLayout rootLayout = (LinearLayout) rootView;

      // Of the seventeen views found, only these two are handed to the binding; the rest exist
      // solely as required-presence checks.
      return new ActivityMainBinding(adContainerView, fragmentContainer);
    }
    // Reached only by a break; the resource name of the last id tried becomes the suffix of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
