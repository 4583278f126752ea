/*
 * Binds the fragment_all_sites layout and exposes its add-site button, the sites list and the
 * toolbar as typed fields. The inflate overloads create the view tree and delegate to bind. bind
 * requires six ids to be present in order, including the app bar, the category chip group and the
 * nested scroll container. Only when all six are found does it build the holder; otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chromux.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.FragmentScopes;

public final class FragmentAllSitesBinding {
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final FloatingActionButton fabAddSite;

  @NonNull
  public final RecyclerView recyclerViewSites;

  @NonNull
  public final MaterialToolbar toolbarAllSites;

  public FragmentAllSitesBinding(@NonNull CoordinatorLayout rootLayout,
      @NonNull FloatingActionButton fabAddSite, @NonNull RecyclerView recyclerViewSites,
      @NonNull MaterialToolbar toolbarAllSites) {
    this.rootLayout = rootLayout;
    this.fabAddSite = fabAddSite;
    this.recyclerViewSites = recyclerViewSites;
    this.toolbarAllSites = toolbarAllSites;
  }

  @NonNull
  public static FragmentAllSitesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllSitesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, comes back for bind. Attaching
    // happens afterwards only on request, and a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_all_sites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllSitesBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup id takes the next required id, so a break leaves it pointing at the
    // failing one. If nested_scroll_sites is missing, for instance, the lookups for
    // recyclerView_sites and toolbar_all_sites never run.
    missingId: {
      id = R.id.app_bar_sites;
      AppBarLayout appBarSites = (AppBarLayout) FragmentScopes.findChildViewById(id, rootView);
      if (appBarSites == null) {
        break missingId;
      }

      id = R.id.chip_group_categories;
      ChipGroup chipGroupCategories = (ChipGroup) FragmentScopes.findChildViewById(id, rootView);
      if (chipGroupCategories == null) {
        break missingId;
      }

      id = R.id.fab_add_site;
      FloatingActionButton fabAddSite = (FloatingActionButton) FragmentScopes.findChildViewById(id, rootView);
      if (fabAddSite == null) {
        break missingId;
      }

      id = R.id.nested_scroll_sites;
      NestedScrollView nestedScrollSites = (NestedScrollView) FragmentScopes.findChildViewById(id, rootView);
      if (nestedScrollSites == null) {
        break missingId;
      }

      id = R.id.recyclerView_sites;
      RecyclerView recyclerViewSites = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (recyclerViewSites == null) {
        break missingId;
      }

      id = R.id.toolbar_all_sites;
      MaterialToolbar toolbarAllSites = (MaterialToolbar) FragmentScopes.findChildViewById(id, rootView);
      if (toolbarAllSites == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameters. Only the root cast can fail at
      // this point, because every lookup above has already returned a non-null view.
      return new FragmentAllSitesBinding((CoordinatorLayout) rootView, fabAddSite,
          recyclerViewSites, toolbarAllSites);
    }
    // getResourceName converts the failing int id into package:id/entry text, so the exception
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
