/*
 * Inflates R.layout.item_brand_carousel and checks that the brand product list and the brand title
 * exist beneath a LinearLayout root. bind runs the two lookups in order and throws a
 * NullPointerException naming the first missing id. The instance it returns holds no references to
 * the views it checked.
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

public final class ItemBrandCarouselBinding {
  @NonNull
  public static ItemBrandCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrandCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually. A non-null parent is needed when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_brand_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrandCarouselBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.recycler_brand_products;
      RecyclerView recyclerBrandProducts =
          (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerBrandProducts == null) {
        break missingId;
      }

      id = R.id.txt_brand_title;
      TextView txtBrandTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtBrandTitle == null) {
        break missingId;
      }

      // The cast only checks the root type and the result is not stored. A root of any other type
      // still throws ClassCastException here.
      LinearLayout root = (LinearLayout) rootView;
      return new ItemBrandCarouselBinding();
    }
    // id is the one whose lookup returned null, either recycler_brand_products or txt_brand_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
