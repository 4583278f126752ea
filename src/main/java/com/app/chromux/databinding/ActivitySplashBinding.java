/*
 * Inflates or wraps the splash screen and exposes five views as final fields: the root
 * ConstraintLayout, the footer, the logo, the tagline and the title. bind resolves the four child
 * ids in a fixed order and throws a NullPointerException naming the first missing one. The root is
 * taken from the passed view itself rather than looked up by id.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ActivitySplashBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout splashFooter;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final TextView splashTagline;

  @NonNull
  public final TextView splashTitle;

  /**
   * Assigns each field straight from its argument; only bind ensures the values are non-null.
   */
  public ActivitySplashBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LinearLayout splashFooter, @NonNull ImageView splashLogo,
      @NonNull TextView splashTagline, @NonNull TextView splashTitle) {
    this.rootLayout = rootLayout;
    this.splashFooter = splashFooter;
    this.splashLogo = splashLogo;
    this.splashTagline = splashTagline;
    this.splashTitle = splashTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break leaves it naming the absent view.
    int id;
    missingId: {
      id = R.id.splash_footer;
      LinearLayout splashFooter = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (splashFooter == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      ImageView splashLogo = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splash_tagline;
      TextView splashTagline = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (splashTagline == null) {
        break missingId;
      }

      id = R.id.splash_title;
      TextView splashTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (splashTitle == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if the layout's root type
      // changes, a failure the missing-view message does not cover.
      return new ActivitySplashBinding((ConstraintLayout) rootView, splashFooter, splashLogo,
          splashTagline, splashTitle);
    }
    // Builds the error text from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
