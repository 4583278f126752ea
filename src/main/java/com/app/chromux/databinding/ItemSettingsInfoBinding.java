/*
 * Validates an item_settings_info row holding an icon, a title and a value text, with a
 * LinearLayout root. inflate builds the view detached, attaches it on request, then runs bind.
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

public final class ItemSettingsInfoBinding {
  public static ItemSettingsInfoBinding bind(View rootView) {
    int id;
    // id is overwritten before every lookup, so the error path after the block can name exactly
    // the child that was missing; for example setting_value when only the first two exist.
    missingId: {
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

      id = R.id.setting_value;
      TextView settingValue = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (settingValue == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;
      return new ItemSettingsInfoBinding();
    }
    // getResourceName returns the full package:type/entry form, which is appended to the fixed
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ItemSettingsInfoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSettingsInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_settings_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
