/*
 * Binds the item_settings card layout, whose root must be a MaterialCardView, and checks for a
 * chevron, icon, summary, switch and title before returning. Unlike the neighbouring bindings, the
 * root cast happens before any lookup. A wrong root type therefore fails first with
 * ClassCastException rather than with a missing-id message.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.app.chromux.R;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemSettingsBinding {
  public static ItemSettingsBinding bind(View rootView) {
    // Casting null succeeds in Java, so a null rootView passes this line unchecked.
    MaterialCardView root = (MaterialCardView) rootView;
    int id;
    missingId: {
      id = R.id.setting_chevron;
      ImageView settingChevron = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (settingChevron == null) {
        break missingId;
      }

      id = R.id.setting_icon;
      ImageView settingIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (settingIcon == null) {
        break missingId;
      }

      id = R.id.setting_summary;
      TextView settingSummary = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (settingSummary == null) {
        break missingId;
      }

      id = R.id.setting_switch;
      // setting_switch is cast to the platform Switch here, whereas ItemSettingsSwitchBinding
      // casts the same id to SwitchMaterial. Each layout must declare the class its binding
      // expects, or this cast throws.
      Switch settingSwitch = (Switch) FragmentScopes.findChildViewById(id, rootView);
      if (settingSwitch == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (settingTitle == null) {
        break missingId;
      }

      return new ItemSettingsBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
