/*
 * Inflates the equalizer dialog and checks for its close button, slider container, bass-boost and
 * virtualizer seek bars, preset spinner and enable switch inside a LinearLayout root. bind runs
 * the six lookups in order and throws at the first one that returns null. The returned binding
 * keeps no views, so callers fetch the controls again after a successful bind.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.app.chromux.R;

import unnamed.FragmentScopes;

/**
 * An instance carries no state beyond confirming that the layout matched.
 */
public final class DialogEqualizerBinding {
  /**
   * id names the view being checked at each step, so the exception reports the first absent
   * control; a layout without spinner_presets passes four checks and then fails on that ID. A view
   * found under an expected ID but of another type fails its cast with ClassCastException.
   */
  @NonNull
  public static DialogEqualizerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
    id = R.id.btn_close_eq;
    if ((Button) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.eq_sliders_container;
    if ((LinearLayout) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.seek_bass_boost;
    if ((SeekBar) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.seek_virtualizer;
    if ((SeekBar) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.spinner_presets;
    if ((Spinner) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    id = R.id.switch_eq_enable;
    if ((SwitchCompat) FragmentScopes.findChildViewById(id, rootView) == null) {
      break missingId;
    }

    // Verifies the type of the root view.
    LinearLayout root = (LinearLayout) rootView;
    // Reached only after all six controls exist and the root is confirmed to be a LinearLayout.
    return new DialogEqualizerBinding();
    }
    // The message appends the resource name rather than the integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view. It is added only when attachToParent is true, which then
   * needs a non-null parent.
   */
  @NonNull
  public static DialogEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_equalizer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
