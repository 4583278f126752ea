/*
 * Binds a section header row that carries its own list of items. inflate creates
 * R.layout.item_book_section_header, and bind locates the carousel RecyclerView, the section title
 * and the see-all text under a LinearLayout root. The three lookups run in declaration order, and
 * the first null result ends binding with a NullPointerException naming that id.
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

public final class ItemBookSectionHeaderBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * A RecyclerView nested inside this item. Nothing here sets its adapter or layout manager, so
   * whoever binds the row has to supply both.
   */
  @NonNull
  public final RecyclerView carouselRecycler;

  @NonNull
  public final TextView sectionTitleText;

  @NonNull
  public final TextView seeAllText;

  public ItemBookSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView carouselRecycler, @NonNull TextView sectionTitleText,
      @NonNull TextView seeAllText) {
    this.rootView = rootView;
    this.carouselRecycler = carouselRecycler;
    this.sectionTitleText = sectionTitleText;
    this.seeAllText = seeAllText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually when asked. A null parent together with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_book_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookSectionHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.recyclerViewCarousel;
      RecyclerView carouselRecycler = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (carouselRecycler == null) {
        break missingId;
      }

      id = R.id.textViewSectionTitle;
      TextView sectionTitleText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (sectionTitleText == null) {
        break missingId;
      }

      id = R.id.textViewSeeAll;
      TextView seeAllText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (seeAllText == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout root is any other type,
      // after all three children were found.
      return new ItemBookSectionHeaderBinding((LinearLayout) rootView, carouselRecycler,
          sectionTitleText, seeAllText);
    }
    // id holds the failing lookup's id. For example, with the carousel present but the title
    // missing, the message names textViewSectionTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
