/*
 * Inflates the item_festival_image layout and checks that its required children are present,
 * returning a holder for one of them. Both inflate overloads end in bind. bind walks the children
 * in a fixed order and stops at the first one missing, turning its resource id into a name for the
 * thrown NullPointerException. The root must be a CardView, and only the aspect-ratio FrameLayout
 * is kept.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ItemFestivalImageBinding {
  /**
   * Set once from bind. The layout's other children are checked there but not held.
   */
  @NonNull
  public final FrameLayout aspectRatioContainer;

  public ItemFestivalImageBinding(@NonNull FrameLayout aspectRatioContainer) {
    this.aspectRatioContainer = aspectRatioContainer;
  }

  @NonNull
  public static ItemFestivalImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFestivalImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params for that
    // parent, and leaves attaching to the step below.
    View root = inflater.inflate(R.layout.item_festival_image, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true reaches this call and throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFestivalImageBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      LinearLayout actionsLayout = (LinearLayout) FragmentScopes.findChildViewById(R.id.actionsLayout, rootView);
      if (actionsLayout == null) {
        id = R.id.actionsLayout;
        break missingId;
      }

      FrameLayout aspectRatioContainer = (FrameLayout) FragmentScopes.findChildViewById(R.id.aspectRatioContainer, rootView);
      if (aspectRatioContainer == null) {
        id = R.id.aspectRatioContainer;
        break missingId;
      }

      LinearLayout btnDownload = (LinearLayout) FragmentScopes.findChildViewById(R.id.btnDownload, rootView);
      if (btnDownload == null) {
        id = R.id.btnDownload;
        break missingId;
      }

      LinearLayout btnShare = (LinearLayout) FragmentScopes.findChildViewById(R.id.btnShare, rootView);
      if (btnShare == null) {
        id = R.id.btnShare;
        break missingId;
      }

      ImageView imgGreetingCard = (ImageView) FragmentScopes.findChildViewById(R.id.imgGreetingCard, rootView);
      if (imgGreetingCard == null) {
        id = R.id.imgGreetingCard;
        break missingId;
      }

      // Throws ClassCastException if the root view is not a CardView. This runs only after all
      // children were found.
      CardView root = (CardView) rootView;

      return new ItemFestivalImageBinding(aspectRatioContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
