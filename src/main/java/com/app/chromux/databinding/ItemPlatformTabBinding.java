/*
 * Inflates item_platform_tab, whose LinearLayout root must contain the platform tab text view, and
 * returns a binding holding no references. bind throws NullPointerException naming
 * txt_platform_tab if that view is absent.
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

public final class ItemPlatformTabBinding {
  @NonNull
  public static ItemPlatformTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlatformTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_platform_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlatformTabBinding bind(@NonNull View rootView) {
    // The required child is looked up first; if missing, break out with its id.
    int id;
    missingId: {
      TextView txtPlatformTab = (TextView) FragmentScopes.findChildViewById(R.id.txt_platform_tab, rootView);
      if (txtPlatformTab == null) {
        id = R.id.txt_platform_tab;
        break missingId;
      }

      // Checked after the text lookup, so a missing child is reported before a wrong root type.
      LinearLayout root = (LinearLayout) rootView;

      return new ItemPlatformTabBinding();
    }
    // Only reachable through the single break above, so the name is always txt_platform_tab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
