/*
 * Inflates activity_downloads and checks that its five required child views exist, but keeps none
 * of them, so the binding only proves the layout is complete. bind tries each id in order and
 * throws on the first missing one, naming it by resource name.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ActivityDownloadsBinding {
  public ActivityDownloadsBinding() {
  }

  public static ActivityDownloadsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached and added by hand only when asked, so a true attachToParent
   * with a null parent fails at addView.
   */
  public static ActivityDownloadsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_downloads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDownloadsBinding bind(View rootView) {
    int id;
    // A null result breaks out with id still set to that view's id; later ids are not tried.
    missingId: {
      id = R.id.btn_back_downloads;
      ImageView btnBackDownloads = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnBackDownloads == null) {
        break missingId;
      }

      id = R.id.btn_clear_downloads;
      ImageView btnClearDownloads = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnClearDownloads == null) {
        break missingId;
      }

      id = R.id.downloads_container;
      LinearLayout downloadsContainer = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (downloadsContainer == null) {
        break missingId;
      }

      id = R.id.downloads_list_container;
      ScrollView downloadsListContainer = (ScrollView) FragmentScopes.findChildViewById(id, rootView);
      if (downloadsListContainer == null) {
        break missingId;
      }

      id = R.id.empty_downloads_state;
      LinearLayout emptyDownloadsState = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (emptyDownloadsState == null) {
        break missingId;
      }

      // The layout root is expected to be a LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;
      // All five lookups succeeded; the binding has no fields, so nothing found is passed on.
      return new ActivityDownloadsBinding();
    }
    // Builds the message from the id of the first failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
