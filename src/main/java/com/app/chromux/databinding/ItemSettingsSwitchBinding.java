/*
 * Inflates item_settings_switch and confirms its description, icon, switch and title children
 * before returning a binding. Every path out of bind either returns or throws, and a throw names
 * the first missing id in a NullPointerException.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chromux.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import unnamed.FragmentScopes;

public final class ItemSettingsSwitchBinding {
  public static ItemSettingsSwitchBinding bind(View rootView) {
    int id;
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

      id = R.id.setting_switch;
      // The switch must be a SwitchMaterial. ItemSettingsBinding expects the same setting_switch
      // id to be a platform Switch, so the two layouts cannot swap switch classes.
      SwitchMaterial settingSwitch = (SwitchMaterial) FragmentScopes.findChildViewById(id, rootView);
      if (settingSwitch == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (settingTitle == null) {
        break missingId;
      }

      // The root type is checked only after all four children are found, so a layout missing a
      // child reports that first even if its root is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;
      return new ItemSettingsSwitchBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSettingsSwitchBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSettingsSwitchBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_settings_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
