/*
 * Inflates the fragment_ai_store layout and confirms that its required views are all present: the
 * app bar and toolbar, the search box with its edit field and action buttons, the empty-state and
 * shimmer layouts, the chat and feed lists and the swipe-refresh container. The inflate overloads
 * feed the new root to bind. bind checks each id in a fixed order and throws a
 * NullPointerException naming the first one missing. A root of any type other than
 * CoordinatorLayout fails with a ClassCastException at the cast.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;
import com.google.android.material.appbar.AppBarLayout;

import unnamed.FragmentScopes;

public final class FragmentAiStoreBinding {

  @NonNull
  public static FragmentAiStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params
    // during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself for bind. When
    // attachToParent is true the parent must not be null, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_ai_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiStoreBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves it naming the first
    // missing view. For example, with only swipe_refresh absent, every check up to rv_store_feed
    // passes and the message names swipe_refresh.
    missingId: {
      id = R.id.app_bar_store;
      AppBarLayout appBarStore = (AppBarLayout) FragmentScopes.findChildViewById(id, rootView);
      if (appBarStore == null) {
        break missingId;
      }

      id = R.id.btn_photo_search;
      ImageView btnPhotoSearch = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnPhotoSearch == null) {
        break missingId;
      }

      id = R.id.btn_saved_deals_nav;
      // The casts expect exact widget classes per id. Here btn_saved_deals_nav must be an
      // ImageButton while btn_photo_search and btn_send only need to be ImageViews, so changing a
      // widget's class in the layout can throw ClassCastException here.
      ImageButton btnSavedDealsNav = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnSavedDealsNav == null) {
        break missingId;
      }

      id = R.id.btn_send;
      ImageView btnSend = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.edit_search;
      EditText editSearch = (EditText) FragmentScopes.findChildViewById(id, rootView);
      if (editSearch == null) {
        break missingId;
      }

      id = R.id.layout_empty_state;
      LinearLayout layoutEmptyState = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutEmptyState == null) {
        break missingId;
      }

      id = R.id.layout_search_actions;
      LinearLayout layoutSearchActions = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutSearchActions == null) {
        break missingId;
      }

      id = R.id.layout_search_box;
      LinearLayout layoutSearchBox = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutSearchBox == null) {
        break missingId;
      }

      id = R.id.layout_shimmer;
      LinearLayout layoutShimmer = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (layoutShimmer == null) {
        break missingId;
      }

      id = R.id.rv_chat;
      RecyclerView rvChat = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (rvChat == null) {
        break missingId;
      }

      id = R.id.rv_store_feed;
      RecyclerView rvStoreFeed = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (rvStoreFeed == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) FragmentScopes.findChildViewById(id, rootView);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar_store;
      Toolbar toolbarStore = (Toolbar) FragmentScopes.findChildViewById(id, rootView);
      if (toolbarStore == null) {
        break missingId;
      }

      id = R.id.txt_empty_message;
      TextView txtEmptyMessage = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtEmptyMessage == null) {
        break missingId;
      }

      id = R.id.txt_greeting;
      TextView txtGreeting = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtGreeting == null) {
        break missingId;
      }

      // The root view has to be a CoordinatorLayout
      CoordinatorLayout root = (CoordinatorLayout) rootView;
      return new FragmentAiStoreBinding();
    }
    // Reached only by a break. getResourceName turns the stored int id into package:id/entry text,
    // so the exception states which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
