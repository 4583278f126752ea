/*
 * Checks the equalizer screen's view tree so that an incomplete layout fails as early as possible.
 * inflate builds R.layout.activity_equalizer and passes the root to bind. bind looks up thirteen
 * required child ids in a fixed order, from btn_back to tv_device_type. The first lookup that
 * comes back null stops binding with a NullPointerException that names that view's resource.
 * Removing or renaming any of these ids in the layout therefore breaks inflation immediately.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ActivityEqualizerBinding {
  public static ActivityEqualizerBinding bind(View view) {
    // id is reassigned just before each lookup, so when a check breaks out, it still holds the id
    // of the view that was not found.
    int id;
    // A break from this labeled block skips the return and lands on the throw below; when every
    // lookup succeeds, execution returns from inside the block and never reaches the throw.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.findChildViewById(id, view);
      if (btnBack == null) {
        break missingId;
      }

      // Example: if btn_back resolves but device_indicator_layout does not, id was last set to
      // R.id.device_indicator_layout, so the error names that entry and not btn_back.
      id = R.id.device_indicator_layout;
      LinearLayout deviceIndicatorLayout = (LinearLayout) FragmentScopes.findChildViewById(id, view);
      if (deviceIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.eq_sliders_container;
      LinearLayout eqSlidersContainer = (LinearLayout) FragmentScopes.findChildViewById(id, view);
      if (eqSlidersContainer == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = (LinearLayout) FragmentScopes.findChildViewById(id, view);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.img_device_icon;
      ImageView imgDeviceIcon = (ImageView) FragmentScopes.findChildViewById(id, view);
      if (imgDeviceIcon == null) {
        break missingId;
      }

      id = R.id.presets_container;
      LinearLayout presetsContainer = (LinearLayout) FragmentScopes.findChildViewById(id, view);
      if (presetsContainer == null) {
        break missingId;
      }

      id = R.id.seek_bass_boost;
      SeekBar seekBassBoost = (SeekBar) FragmentScopes.findChildViewById(id, view);
      if (seekBassBoost == null) {
        break missingId;
      }

      id = R.id.switch_8d_audio;
      SwitchCompat switch8dAudio = (SwitchCompat) FragmentScopes.findChildViewById(id, view);
      if (switch8dAudio == null) {
        break missingId;
      }

      id = R.id.switch_eq_enable;
      SwitchCompat switchEqEnable = (SwitchCompat) FragmentScopes.findChildViewById(id, view);
      if (switchEqEnable == null) {
        break missingId;
      }

      id = R.id.tv_8d_status;
      TextView tv8dStatus = (TextView) FragmentScopes.findChildViewById(id, view);
      if (tv8dStatus == null) {
        break missingId;
      }

      id = R.id.tv_bass_level;
      TextView tvBassLevel = (TextView) FragmentScopes.findChildViewById(id, view);
      if (tvBassLevel == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = (TextView) FragmentScopes.findChildViewById(id, view);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_type;
      TextView tvDeviceType = (TextView) FragmentScopes.findChildViewById(id, view);
      if (tvDeviceType == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) view;

      return new ActivityEqualizerBinding();
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message says
    // which view is missing instead of showing a bare integer.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only supplies layout params and attaching is left
    // to the addView below; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_equalizer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing view throws even though the root is already in
    // parent.
    return bind(root);
  }
}
