/*
 * Binds a single carousel image item. inflate creates R.layout.item_carousel_image, and bind
 * requires an imgCarousel child inside a FrameLayout root. Only the root is stored.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemCarouselImageBinding {
  @NonNull
  public final FrameLayout rootView;

  public ItemCarouselImageBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static ItemCarouselImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCarouselImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root manually. With attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.item_carousel_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCarouselImageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // imgCarousel must be present, yet it is not stored. Any access to the image has to go
      // through rootView.
      id = R.id.imgCarousel;
      ImageView imgCarousel = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgCarousel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ItemCarouselImageBinding((FrameLayout) rootView);
    }
    // Only reached when imgCarousel was not found, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
