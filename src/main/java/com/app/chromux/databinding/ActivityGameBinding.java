/*
 * Inflates or wraps the game screen and exposes three views as final fields: the root FrameLayout,
 * the WebView and the splash overlay. bind checks four ids in order, and the loading icon and
 * title text are checked but not kept. The first id that is absent causes a NullPointerException
 * naming its resource.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ActivityGameBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final WebView gameWebView;

  @NonNull
  public final FrameLayout splashOverlay;

  /**
   * Stores the views exactly as given; only bind guarantees that they exist.
   */
  public ActivityGameBinding(@NonNull FrameLayout rootLayout, @NonNull WebView gameWebView,
      @NonNull FrameLayout splashOverlay) {
    this.rootLayout = rootLayout;
    this.gameWebView = gameWebView;
    this.splashOverlay = splashOverlay;
  }

  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens through addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here, so the throw after the block reports the exact view
    // that failed.
    int id;
    missingId: {
      id = R.id.gameLoadingIcon;
      ImageView gameLoadingIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (gameLoadingIcon == null) {
        break missingId;
      }

      id = R.id.gameTitleText;
      TextView gameTitleText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (gameTitleText == null) {
        break missingId;
      }

      id = R.id.gameWebView;
      WebView gameWebView = (WebView) FragmentScopes.findChildViewById(id, rootView);
      if (gameWebView == null) {
        break missingId;
      }

      id = R.id.splashOverlay;
      FrameLayout splashOverlay = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (splashOverlay == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a layout whose root has another type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityGameBinding((FrameLayout) rootView, gameWebView, splashOverlay);
    }
    // Runs only after a break, and turns the last id tried into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
