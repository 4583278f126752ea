/*
 * Checks that the photo viewer layout contains its six required views: back and share buttons, a
 * background image, a title, a toolbar and a ViewPager2. bind looks them up in that order and
 * throws a NullPointerException with the resource name of the first one missing. inflate builds
 * R.layout.activity_photo_viewer and runs the same check, so any binding that is returned shows
 * the layout is complete.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ActivityPhotoViewerBinding {
  public static ActivityPhotoViewerBinding bind(View view) {
    // Reassigned before every lookup, so on a break it identifies the failing view.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.findChildViewById(id, view);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = (ImageButton) FragmentScopes.findChildViewById(id, view);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.iv_blur_bg;
      ImageView ivBlurBg = (ImageView) FragmentScopes.findChildViewById(id, view);
      if (ivBlurBg == null) {
        break missingId;
      }

      id = R.id.photo_title;
      TextView photoTitle = (TextView) FragmentScopes.findChildViewById(id, view);
      if (photoTitle == null) {
        break missingId;
      }

      id = R.id.photo_toolbar;
      LinearLayout photoToolbar = (LinearLayout) FragmentScopes.findChildViewById(id, view);
      if (photoToolbar == null) {
        break missingId;
      }

      // The pager is the last lookup, so it is reported as missing only when all five earlier
      // views were found.
      id = R.id.view_pager;
      ViewPager2 viewPager = (ViewPager2) FragmentScopes.findChildViewById(id, view);
      if (viewPager == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) view;

      return new ActivityPhotoViewerBinding();
    }
    // Converts the failing id to its resource name, so the NullPointerException message points to
    // the exact layout entry.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params; the addView below attaches the root and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_photo_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
