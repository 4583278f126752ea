/*
 * Inflates activity_bookmarks and checks that its seven required child views exist, keeping only
 * the WebView as a field. inflate passes the unattached root to bind, which stops at the first
 * missing id in lookup order and reports that id's resource name in a NullPointerException.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class ActivityBookmarksBinding {
  public final WebView webView;

  public ActivityBookmarksBinding(WebView webView) {
    this.webView = webView;
  }

  public static ActivityBookmarksBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, since addView is called on it without a
   * check.
   */
  public static ActivityBookmarksBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBookmarksBinding bind(View rootView) {
    int id;
    // The id is assigned before each lookup, so a break leaves it pointing at the first view that
    // was not found.
    missingId: {
      id = R.id.bookmarksContainer;
      LinearLayout bookmarksContainer = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (bookmarksContainer == null) {
        break missingId;
      }

      id = R.id.bookmarksList;
      ScrollView bookmarksList = (ScrollView) FragmentScopes.findChildViewById(id, rootView);
      if (bookmarksList == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBrowseNow;
      Button btnBrowseNow = (Button) FragmentScopes.findChildViewById(id, rootView);
      if (btnBrowseNow == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageView btnSearch = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.webView;
      // The last lookup; it also supplies the only view the binding keeps.
      WebView webView = (WebView) FragmentScopes.findChildViewById(id, rootView);
      if (webView == null) {
        break missingId;
      }

      // The layout root is expected to be a LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;
      return new ActivityBookmarksBinding(webView);
    }
    // The numeric id from the failed lookup becomes a readable name such as
    // com.app.chromux:id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
