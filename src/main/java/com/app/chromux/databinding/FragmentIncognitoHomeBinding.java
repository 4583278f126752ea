/*
 * Checks that a view tree inflated from fragment_incognito_home contains five required child IDs,
 * in a fixed order. It throws a NullPointerException that names the first ID found missing. The
 * inflate overloads reach bind the same way as the other bindings in this package, and the
 * instance returned holds no view references.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class FragmentIncognitoHomeBinding {
  @NonNull
  public static FragmentIncognitoHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncognitoHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_incognito_home, parent, false);
    // When attachToParent is true, parent must not be null; the root is added before bind runs, so
    // it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncognitoHomeBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block: any null lookup breaks out to the error path, with id still set to the ID
    // that failed.
    missingId: {
      id = R.id.card_search;
      CardView cardSearch = (CardView) FragmentScopes.findChildViewById(R.id.card_search, rootView);
      if (cardSearch == null) {
        break missingId;
      }

      id = R.id.et_search_private;
      EditText etSearchPrivate = (EditText) FragmentScopes.findChildViewById(R.id.et_search_private, rootView);
      if (etSearchPrivate == null) {
        break missingId;
      }

      id = R.id.iv_incognito_ghost;
      ImageView ivIncognitoGhost = (ImageView) FragmentScopes.findChildViewById(R.id.iv_incognito_ghost, rootView);
      if (ivIncognitoGhost == null) {
        break missingId;
      }

      id = R.id.tv_incognito_desc;
      TextView tvIncognitoDesc = (TextView) FragmentScopes.findChildViewById(R.id.tv_incognito_desc, rootView);
      if (tvIncognitoDesc == null) {
        break missingId;
      }

      id = R.id.tv_incognito_title;
      TextView tvIncognitoTitle = (TextView) FragmentScopes.findChildViewById(R.id.tv_incognito_title, rootView);
      if (tvIncognitoTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException once all
      // five child IDs have been found.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      return new FragmentIncognitoHomeBinding();
    }
    // Names the first missing ID in check order, for example card_search when it is absent, since
    // that ID is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
