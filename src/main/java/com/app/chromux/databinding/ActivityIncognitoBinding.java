/*
 * Checks the incognito screen layout and wraps it, keeping only the FrameLayout that hosts
 * fragments. bind requires three views in this order: the close button, the fragment container and
 * the header. It throws a NullPointerException with the resource name of the first one that is
 * missing. The button and the header are checked but not kept.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ActivityIncognitoBinding {
  @NonNull
  public final FrameLayout fragmentContainer;

  public ActivityIncognitoBinding(@NonNull FrameLayout fragmentContainer) {
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public static ActivityIncognitoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncognitoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves attaching to the addView below; a null parent with attachToParent true
    // fails at that call.
    View root = inflater.inflate(R.layout.activity_incognito, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncognitoBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break the throw names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.btn_close_incognito;
      ImageButton btnCloseIncognito = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnCloseIncognito == null) {
        break missingId;
      }

      id = R.id.incognito_fragment_container;
      FrameLayout incognitoFragmentContainer =
          (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (incognitoFragmentContainer == null) {
        break missingId;
      }

      id = R.id.incognito_header;
      ConstraintLayout incognitoHeader =
          (ConstraintLayout) FragmentScopes.findChildViewById(id, rootView);
      if (incognitoHeader == null) {
        break missingId;
      }

      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      // Only the container reaches the constructor; the other two lookups serve purely as presence
      // checks.
      return new ActivityIncognitoBinding(incognitoFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
