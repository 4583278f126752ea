/*
 * Inflates simple_chip and checks that its chip_text TextView exists under a LinearLayout root,
 * returning a binding with no fields. If chip_text is absent, bind throws a NullPointerException
 * naming that ID.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class SimpleChipBinding {
  @NonNull
  public static SimpleChipBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the chip's own root is returned and searched by bind.
    View root = inflater.inflate(R.layout.simple_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleChipBinding bind(@NonNull View rootView) {
    // The chip text view is required; a missing one is reported by name.
    int id;
    // With a single lookup, id can only be R.id.chip_text when the break reaches the throw.
    missingId: {
      id = R.id.chip_text;
      TextView chipText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (chipText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;
      return new SimpleChipBinding();
    }
    // Resolves chip_text's ID to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
