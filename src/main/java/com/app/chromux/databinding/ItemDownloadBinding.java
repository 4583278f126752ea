/*
 * Checks the layout of a download row. inflate creates R.layout.item_download, and bind requires
 * three buttons, a button row, three text views and a type icon beneath a MaterialCardView root.
 * Lookups run in a fixed order, and the first null ends binding with a NullPointerException naming
 * that id. The root cast sits in the middle of the sequence. The returned instance stores none of
 * the views.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import unnamed.FragmentScopes;

public final class ItemDownloadBinding {
  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root manually; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Each child is cast to a specific widget type. A view with the right id but another type,
      // for example btn_delete not being an ImageButton, throws ClassCastException rather than the
      // missing-id exception.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      ImageButton btnDelete = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_pause_resume;
      MaterialButton btnPauseResume =
          (MaterialButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnPauseResume == null) {
        break missingId;
      }

      id = R.id.button_row;
      LinearLayout buttonRow = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (buttonRow == null) {
        break missingId;
      }

      // The cast happens after the first four lookups. A root that is not a MaterialCardView
      // therefore fails only once the buttons and button row exist, and before the text views are
      // checked.
      MaterialCardView root = (MaterialCardView) rootView;

      id = R.id.download_date;
      TextView downloadDate = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (downloadDate == null) {
        break missingId;
      }

      id = R.id.download_name;
      TextView downloadName = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (downloadName == null) {
        break missingId;
      }

      id = R.id.download_size;
      TextView downloadSize = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (downloadSize == null) {
        break missingId;
      }

      id = R.id.download_type_icon;
      ImageView downloadTypeIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (downloadTypeIcon == null) {
        break missingId;
      }

      // Reached only when all eight children were found and the root cast succeeded.
      return new ItemDownloadBinding();
    }
    // id names the first missing child; for example, with the buttons present but no
    // download_name, the message names download_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
