/*
 * Checks the layout for a chat reply that carries product carousels. inflate creates
 * R.layout.item_chat_product_carousel, and bind requires the swipe button, the brand carousel
 * container and the message text under a LinearLayout root. The first missing child ends binding
 * with a NullPointerException naming its id. The returned instance stores none of these views.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;

import unnamed.FragmentScopes;

public final class ItemChatProductCarouselBinding {
  @NonNull
  public static ItemChatProductCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatProductCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds manually. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.item_chat_product_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatProductCarouselBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Cast to MaterialButton, so a view with this id of another type throws ClassCastException
      // instead of reporting a missing id.
      id = R.id.btn_open_swipe;
      MaterialButton btnOpenSwipe = (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnOpenSwipe == null) {
        break missingId;
      }

      // The container is required to exist, though nothing here adds carousel rows to it.
      id = R.id.layout_brand_carousels_container;
      LinearLayout layoutBrandCarouselsContainer =
          (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutBrandCarouselsContainer == null) {
        break missingId;
      }

      id = R.id.txt_ai_message;
      TextView txtAiMessage = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtAiMessage == null) {
        break missingId;
      }

      // The root type is checked only after all three children were found.
      LinearLayout root = (LinearLayout) rootView;
      return new ItemChatProductCarouselBinding();
    }
    // Names the first missing id, in the order btn_open_swipe, layout_brand_carousels_container,
    // txt_ai_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
