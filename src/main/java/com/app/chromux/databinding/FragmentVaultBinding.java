/*
 * Inflates fragment_vault and binds its ConstraintLayout root, back button, five category chips,
 * empty-state text, header and vault list into public fields. Both inflate overloads end in bind,
 * which looks up eleven ids in order and throws a NullPointerException naming the first one that
 * resolves to null. category_scroll and empty_state_layout count as required too: if either is
 * absent or of the wrong type, bind fails.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class FragmentVaultBinding {
  /**
   * Always the view passed to bind, cast to ConstraintLayout.
   */
  public final ConstraintLayout rootView;

  public final ImageButton btnBack;

  /**
   * Each chip field only has to be a TextView; bind requires no more specific type for them.
   */
  public final TextView chipAll;

  public final TextView chipMusic;

  public final TextView chipOther;

  public final TextView chipPhotos;

  public final TextView chipVideos;

  /**
   * Resolved from R.id.empty_text, which is distinct from the empty_state_layout container that
   * bind also requires.
   */
  public final TextView emptyText;

  public final LinearLayout header;

  public final RecyclerView recyclerVault;

  /**
   * Does no validation itself; bind ensures every argument it passes is non-null.
   */
  public FragmentVaultBinding(ConstraintLayout rootView, ImageButton btnBack,
      TextView chipAll, TextView chipMusic, TextView chipOther,
      TextView chipPhotos, TextView chipVideos, TextView emptyText,
      LinearLayout header, RecyclerView recyclerVault) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.chipAll = chipAll;
    this.chipMusic = chipMusic;
    this.chipOther = chipOther;
    this.chipPhotos = chipPhotos;
    this.chipVideos = chipVideos;
    this.emptyText = emptyText;
    this.header = header;
    this.recyclerVault = recyclerVault;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentVaultBinding inflate(LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  public static FragmentVaultBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always gets the vault layout's root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_vault, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVaultBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.category_scroll;
      // Must be a HorizontalScrollView or a subclass; otherwise the cast throws before the null
      // check runs.
      HorizontalScrollView categoryScroll =
          (HorizontalScrollView) FragmentScopes.findChildViewById(id, rootView);
      if (categoryScroll == null) {
        break missingId;
      }

      id = R.id.chip_all;
      TextView chipAll = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_music;
      TextView chipMusic = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (chipMusic == null) {
        break missingId;
      }

      id = R.id.chip_other;
      TextView chipOther = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (chipOther == null) {
        break missingId;
      }

      id = R.id.chip_photos;
      TextView chipPhotos = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (chipPhotos == null) {
        break missingId;
      }

      id = R.id.chip_videos;
      TextView chipVideos = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (chipVideos == null) {
        break missingId;
      }

      id = R.id.empty_state_layout;
      LinearLayout emptyStateLayout = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (header == null) {
        break missingId;
      }

      id = R.id.recycler_vault;
      RecyclerView recyclerVault = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerVault == null) {
        break missingId;
      }

      // Every value here is non-null, since any null lookup has already left the block.
      return new FragmentVaultBinding((ConstraintLayout) rootView, btnBack, chipAll, chipMusic,
          chipOther, chipPhotos, chipVideos, emptyText, header, recyclerVault);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If chip_music is missing, the block exits with id at R.id.chip_music, and chip_other onward
    // is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
