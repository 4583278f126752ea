/*
 * Checks a bottom-sheet layout for its four required MaterialButtons. They are looked up in order,
 * and a NullPointerException names the first button that is absent. inflate builds
 * R.layout.bottom_sheet_downloader_menu and always runs this check before it returns.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.chromux.R;
import com.google.android.material.button.MaterialButton;

import unnamed.FragmentScopes;

public final class BottomSheetDownloaderMenuBinding {
  public static BottomSheetDownloaderMenuBinding bind(View view) {
    // Holds the id of the button being looked up, so the code after the labeled block can name it.
    int id;
    missingId: {
      id = R.id.btn_dl_facebook;
      MaterialButton btnDlFacebook = (MaterialButton) FragmentScopes.findChildViewById(id, view);
      if (btnDlFacebook == null) {
        break missingId;
      }

      id = R.id.btn_dl_instagram;
      MaterialButton btnDlInstagram = (MaterialButton) FragmentScopes.findChildViewById(id, view);
      if (btnDlInstagram == null) {
        break missingId;
      }

      id = R.id.btn_dl_tiktok;
      MaterialButton btnDlTiktok = (MaterialButton) FragmentScopes.findChildViewById(id, view);
      if (btnDlTiktok == null) {
        break missingId;
      }

      // Last of the four lookups, so it is reported only when the three buttons before it were all
      // found.
      id = R.id.btn_dl_youtube;
      MaterialButton btnDlYoutube = (MaterialButton) FragmentScopes.findChildViewById(id, view);
      if (btnDlYoutube == null) {
        break missingId;
      }

      LinearLayout rootLayout = (LinearLayout) view;

      return new BottomSheetDownloaderMenuBinding();
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BottomSheetDownloaderMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so no layout params are inherited and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDownloaderMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.bottom_sheet_downloader_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
