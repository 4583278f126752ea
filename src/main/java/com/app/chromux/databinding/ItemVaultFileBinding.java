/*
 * Inflates item_vault_file and verifies six required children, including two Barrier helpers,
 * under a ConstraintLayout root. The resulting binding keeps no view references. bind fails early
 * with a NullPointerException naming the missing ID when the layout lacks a child.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.chromux.R;
import com.google.android.material.imageview.ShapeableImageView;

import unnamed.FragmentScopes;

public final class ItemVaultFileBinding {
  @NonNull
  public static ItemVaultFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unparented, unattached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVaultFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this returns the ConstraintLayout root itself, which bind needs;
    // any given parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.item_vault_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVaultFileBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by name.
    int id;
    // A null result at any step breaks out with id set to that step's ID; for example, a missing
    // img_icon produces a message naming img_icon.
    missingId: {
      // Barriers are constraint helpers, but they are looked up by ID like any child, and a
      // missing one fails bind the same way.
      id = R.id.barrier_content_bottom;
      Barrier barrierContentBottom = (Barrier) FragmentScopes.findChildViewById(id, rootView);
      if (barrierContentBottom == null) {
        break missingId;
      }

      id = R.id.barrier_icon_end;
      Barrier barrierIconEnd = (Barrier) FragmentScopes.findChildViewById(id, rootView);
      if (barrierIconEnd == null) {
        break missingId;
      }

      id = R.id.img_icon;
      ImageView imgIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      // img_thumbnail must be a ShapeableImageView. A plain ImageView under that ID throws
      // ClassCastException here instead of the missing-ID error.
      ShapeableImageView imgThumbnail =
          (ShapeableImageView) FragmentScopes.findChildViewById(id, rootView);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.txt_details;
      TextView txtDetails = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtDetails == null) {
        break missingId;
      }

      id = R.id.txt_name;
      TextView txtName = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is any other layout type, after all six children
      // were found.
      ConstraintLayout root = (ConstraintLayout) rootView;
      return new ItemVaultFileBinding();
    }
    // Reached only through a break; the numeric ID becomes a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
