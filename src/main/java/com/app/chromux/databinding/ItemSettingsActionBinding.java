/*
 * Creates and validates an item_settings_action row. inflate loads the layout without attaching
 * and adds it to parent only on request. bind confirms that setting_description, setting_icon and
 * setting_title exist and that the root is a LinearLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemSettingsActionBinding {
  public static ItemSettingsActionBinding bind(View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first null, so bind reports at most one missing
    // id, the earliest in this sequence.
    missingId: {
      id = R.id.setting_description;
      TextView settingDescription = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (settingDescription == null) {
        break missingId;
      }

      id = R.id.setting_icon;
      ImageView settingIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (settingIcon == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (settingTitle == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;
      return new ItemSettingsActionBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSettingsActionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSettingsActionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root from parent's layout
    // params. addView then attaches it, and fails if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.item_settings_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
