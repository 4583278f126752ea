/*
 * Inflates layout_video_menu_bottom_sheet and checks that its three menu rows and its SwitchCompat
 * exist under a LinearLayout root. The binding returned holds no views. A missing child makes bind
 * throw a NullPointerException naming the first absent ID.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class LayoutVideoMenuBottomSheetBinding {
  @NonNull
  public static LayoutVideoMenuBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller adds the root where it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoMenuBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the sheet's own root; attaching, when requested,
    // is done below.
    View root = inflater.inflate(R.layout.layout_video_menu_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideoMenuBottomSheetBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // Each lookup sets id first, so a break always reports the view that came back null; for
    // example, a missing menu_item_rotation skips the last two checks and names
    // menu_item_rotation.
    missingId: {
      id = R.id.menu_item_audio_track;
      LinearLayout menuItemAudioTrack =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (menuItemAudioTrack == null) {
        break missingId;
      }

      id = R.id.menu_item_rotation;
      LinearLayout menuItemRotation = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (menuItemRotation == null) {
        break missingId;
      }

      id = R.id.menu_item_subtitles;
      LinearLayout menuItemSubtitles =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (menuItemSubtitles == null) {
        break missingId;
      }

      id = R.id.switch_8d_audio_menu;
      // The view under switch_8d_audio_menu must be a SwitchCompat. Any other type throws
      // ClassCastException here rather than the missing-ID error.
      SwitchCompat switch8dAudioMenu = (SwitchCompat) FragmentScopes.findChildViewById(id, rootView);
      if (switch8dAudioMenu == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, after all four children were
      // found.
      LinearLayout root = (LinearLayout) rootView;
      return new LayoutVideoMenuBottomSheetBinding();
    }
    // Only reached through a break; resolves the ID to a name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
