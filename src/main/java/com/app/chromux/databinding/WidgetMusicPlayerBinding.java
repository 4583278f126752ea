/*
 * Inflates widget_music_player and verifies six required children, four images and two texts,
 * under a LinearLayout root. The returned binding holds no views. bind throws a
 * NullPointerException naming the first absent ID, and the root type is checked between the image
 * and text lookups.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class WidgetMusicPlayerBinding {
  @NonNull
  public static WidgetMusicPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMusicPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the widget root itself for bind; any given parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.widget_music_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMusicPlayerBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // Each break leaves id at the ID just tried; a missing widget_btn_play, for example, is
    // reported even if later children are also absent.
    missingId: {
      id = R.id.widget_btn_next;
      ImageView widgetBtnNext = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (widgetBtnNext == null) {
        break missingId;
      }

      id = R.id.widget_btn_play;
      ImageView widgetBtnPlay = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (widgetBtnPlay == null) {
        break missingId;
      }

      id = R.id.widget_btn_prev;
      ImageView widgetBtnPrev = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (widgetBtnPrev == null) {
        break missingId;
      }

      id = R.id.widget_logo;
      ImageView widgetLogo = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (widgetLogo == null) {
        break missingId;
      }

      // This cast sits between widget_logo and widget_subtitle. A root that is not a LinearLayout
      // throws ClassCastException after the four image children are found, before the two text
      // children are checked.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      id = R.id.widget_subtitle;
      TextView widgetSubtitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (widgetSubtitle == null) {
        break missingId;
      }

      id = R.id.widget_title;
      TextView widgetTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (widgetTitle == null) {
        break missingId;
      }

      return new WidgetMusicPlayerBinding();
    }
    // Reached only through a break; gives the message a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
