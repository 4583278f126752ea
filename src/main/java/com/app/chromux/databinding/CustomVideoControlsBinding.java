/*
 * Inflates the custom video-player controls overlay and checks for its twenty-four required
 * children: top and bottom bars, playback and utility buttons, a buffering indicator, the title
 * text, the lock container and three media3 time views. bind checks them in one sequence with a
 * RelativeLayout root cast partway through. It returns a binding that keeps only the lock
 * container. Every other control is verified but must be looked up again by callers.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;

import unnamed.FragmentScopes;

/**
 * The only binding in this group with a field; all other checked views are discarded once they are
 * found.
 */
public final class CustomVideoControlsBinding {
  /**
   * Non-null whenever the binding comes from bind, because bind breaks to the exception before
   * construction if lock_container is absent.
   */
  @NonNull
  public final FrameLayout lockContainer;

  /**
   * Stores the container without checking it; bind is the path that guarantees it was found in a
   * hierarchy.
   */
  public CustomVideoControlsBinding(@NonNull FrameLayout lockContainer) {
    this.lockContainer = lockContainer;
  }

  /**
   * Delegates with a null parent and no attachment.
   */
  @NonNull
  public static CustomVideoControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only for layout params. Attachment happens afterwards through
   * addView, so attachToParent true with a null parent throws NullPointerException.
   */
  @NonNull
  public static CustomVideoControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_video_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first stores its ID in id, so a null result breaks out of missingId with id naming
   * the absent view. A view of an unexpected type throws ClassCastException at its cast instead.
   */
  @NonNull
  public static CustomVideoControlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
    id = R.id.bottom_controls;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_bg_play;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_fullscreen;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_lock;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_next;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_pip;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_play_pause;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_prev;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_resize;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_rotation;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_screenshot;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_speed;
    if ((MaterialButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_subtitle;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_video_back;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.btn_video_menu;
    if ((ImageButton) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.buffering_indicator;
    if ((ProgressBar) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // center_controls is the last check before the root cast. A missing view up to here is
    // reported by ID, but a root that is not a RelativeLayout throws ClassCastException before the
    // remaining checks run.
    id = R.id.center_controls;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    RelativeLayout root = (RelativeLayout) rootView;

    // These three IDs come from the media3 UI library's R class rather than the app's, so the
    // layout must declare them under the library's names exo_duration, exo_position and
    // exo_progress.
    id = androidx.media3.ui.R.id.exo_duration;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = androidx.media3.ui.R.id.exo_position;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = androidx.media3.ui.R.id.exo_progress;
    if ((DefaultTimeBar) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Unlike the other lookups, this result is kept in a local variable because it is passed to
    // the constructor.
    id = R.id.lock_container;
    FrameLayout lockContainer = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
    if (lockContainer == null) {
      break missingId;
    }

    id = R.id.top_bar;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.top_controls_scroll;
    if ((HorizontalScrollView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.tv_video_title_overlay;
    if ((TextView) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Reached only when all twenty-four children exist and the root cast succeeded, so the stored
    // lockContainer is never null.
    return new CustomVideoControlsBinding(lockContainer);
    }
    // The exception text ends with the resource name of the ID that failed, library IDs included.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
