/*
 * Inflates item_video_carousel and confirms that its RecyclerView and count TextView exist under a
 * LinearLayout root. The binding carries no fields. bind throws a NullPointerException naming
 * whichever of the two IDs is missing first.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemVideoCarouselBinding {
  @NonNull
  public static ItemVideoCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps the LinearLayout root as the return value; any given parent only supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.item_video_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCarouselBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // A null lookup breaks here with id still holding its ID; if the RecyclerView is missing,
    // txt_video_count is never checked.
    missingId: {
      id = R.id.recycler_horizontal_videos;
      RecyclerView recyclerHorizontalVideos =
          (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerHorizontalVideos == null) {
        break missingId;
      }

      id = R.id.txt_video_count;
      TextView txtVideoCount = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtVideoCount == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;
      return new ItemVideoCarouselBinding();
    }
    // Reached only through a break; gives the message a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
