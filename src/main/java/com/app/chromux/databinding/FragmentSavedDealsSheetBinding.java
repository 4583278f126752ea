/*
 * Inflates fragment_saved_deals_sheet and checks for the empty-state layout, the saved-deals list
 * and the clear-all text before returning a binding. bind stops at the first id whose lookup is
 * null and throws with that resource's name. The root must also be a LinearLayout.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class FragmentSavedDealsSheetBinding {

  public static FragmentSavedDealsSheetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSavedDealsSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own, so bind always gets the layout root; attaching, if
    // asked for, follows manually.
    View root = inflater.inflate(R.layout.fragment_saved_deals_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSavedDealsSheetBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.layout_saved_empty;
      LinearLayout layoutSavedEmpty = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutSavedEmpty == null) {
        break missingId;
      }

      id = R.id.recycler_saved_deals;
      RecyclerView recyclerSavedDeals =
          (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerSavedDeals == null) {
        break missingId;
      }

      id = R.id.txt_clear_all;
      TextView txtClearAll = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtClearAll == null) {
        break missingId;
      }

      // The root view must be a LinearLayout
      LinearLayout rootLayout = (LinearLayout) rootView;
      return new FragmentSavedDealsSheetBinding();
    }
    // If layout_saved_empty exists but recycler_saved_deals does not, id still holds
    // recycler_saved_deals here and txt_clear_all is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
