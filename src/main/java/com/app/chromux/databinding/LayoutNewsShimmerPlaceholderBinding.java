/*
 * Binds layout_news_shimmer_placeholder, the shimmer shown while the news screen loads. The layout
 * has no required children, so bind only checks for null and casts the root to
 * ShimmerFrameLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class LayoutNewsShimmerPlaceholderBinding {
  @NonNull
  public final ShimmerFrameLayout rootView;

  public LayoutNewsShimmerPlaceholderBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewsShimmerPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewsShimmerPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_news_shimmer_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewsShimmerPlaceholderBinding bind(@NonNull View rootView) {
    // No child lookup runs here, so null is rejected explicitly with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutNewsShimmerPlaceholderBinding((ShimmerFrameLayout) rootView);
  }
}
