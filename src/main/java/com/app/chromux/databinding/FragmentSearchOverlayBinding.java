/*
 * Inflates the fragment_search_overlay layout and validates the seventeen views the search overlay
 * depends on. These run from the back, clear and mic buttons through the recent, trending and
 * clipboard sections. inflate hands its root to bind, which checks each id in a fixed order. On
 * the first null result, bind leaves the labeled block and throws a NullPointerException carrying
 * that resource name. On success the binding keeps only the root, cast to FrameLayout, in its
 * single public field.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;
import com.google.android.material.chip.ChipGroup;

import unnamed.FragmentScopes;

public final class FragmentSearchOverlayBinding {
  /**
   * Set once by the constructor; it is the same View instance that was passed to bind.
   */
  public final FrameLayout rootView;

  /**
   * Performs no checks; bind is the path that validates the layout before calling it.
   */
  public FragmentSearchOverlayBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  public static FragmentSearchOverlayBinding inflate(LayoutInflater inflater) {
    // Uses a null parent, so no layout params are taken from a container and the view stays
    // unattached.
    return inflate(inflater, null, false);
  }

  public static FragmentSearchOverlayBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind inspects the inflated root and not the parent.
    View root = inflater.inflate(R.layout.fragment_search_overlay, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSearchOverlayBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      ImageView btnClear = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_clipboard_go;
      // btn_clipboard_go only has to be a TextView, unlike the other btn_ ids, which must be
      // ImageViews.
      TextView btnClipboardGo = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (btnClipboardGo == null) {
        break missingId;
      }

      id = R.id.btn_delete_history;
      ImageView btnDeleteHistory = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnDeleteHistory == null) {
        break missingId;
      }

      id = R.id.btn_mic;
      ImageView btnMic = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnMic == null) {
        break missingId;
      }

      id = R.id.chip_group_recent;
      ChipGroup chipGroupRecent = (ChipGroup) FragmentScopes.findChildViewById(id, rootView);
      if (chipGroupRecent == null) {
        break missingId;
      }

      id = R.id.icon_engine;
      ImageView iconEngine = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (iconEngine == null) {
        break missingId;
      }

      id = R.id.pill_downloads;
      TextView pillDownloads = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (pillDownloads == null) {
        break missingId;
      }

      id = R.id.pill_incognito;
      TextView pillIncognito = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (pillIncognito == null) {
        break missingId;
      }

      id = R.id.pill_news;
      TextView pillNews = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (pillNews == null) {
        break missingId;
      }

      id = R.id.recycler_suggestions;
      RecyclerView recyclerSuggestions =
          (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerSuggestions == null) {
        break missingId;
      }

      id = R.id.recycler_trending;
      RecyclerView recyclerTrending = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerTrending == null) {
        break missingId;
      }

      id = R.id.search_input;
      // search_input must be an EditText or a subclass; any other class throws ClassCastException
      // instead of the missing-view error.
      EditText searchInput = (EditText) FragmentScopes.findChildViewById(id, rootView);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.section_clipboard;
      LinearLayout sectionClipboard = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (sectionClipboard == null) {
        break missingId;
      }

      id = R.id.section_recent;
      LinearLayout sectionRecent = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (sectionRecent == null) {
        break missingId;
      }

      id = R.id.section_trending;
      LinearLayout sectionTrending = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (sectionTrending == null) {
        break missingId;
      }

      id = R.id.text_clipboard;
      TextView textClipboard = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (textClipboard == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all seventeen lookups pass, so a layout with a
      // different root still reports missing children first.
      return new FragmentSearchOverlayBinding((FrameLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id holds whichever lookup failed first. If icon_engine is absent, the message names it, and
    // the pill and section ids after it are never examined.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
