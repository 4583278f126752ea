/*
 * Inflates shimmer_book_section, which has no required children, and returns an empty binding once
 * the root is confirmed to be a LinearLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

public final class ShimmerBookSectionBinding {
  @NonNull
  public static ShimmerBookSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerBookSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.shimmer_book_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerBookSectionBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null root is caught here and throws with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException for any root that is not a LinearLayout.
    LinearLayout root = (LinearLayout) rootView;
    return new ShimmerBookSectionBinding();
  }
}
