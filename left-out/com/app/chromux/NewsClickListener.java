/*
 * Routes clicks on news rows and site rows to static handlers, each taking three stored objects
 * plus the clicked view. The int kind picks the handler and also decides how first, second and
 * third are cast, since their roles differ from case to case.
 */
package com.app.chromux;

import android.content.Context;
import android.view.View;

import unnamed.NewsItem;
import unnamed.SiteItem;

// Shared click listener for news and site rows; kind selects the handler.
public final class NewsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object second;
    public final Object first;
    public final Object third;

    /**
     * The int comes last here, unlike the two-object dispatch listeners; obj, obj2 and obj3 become
     * first, second and third.
     */
    public NewsClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HomeFragment.NewsAdapter.NewsViewHolder.onItemClicked((HomeFragment.NewsAdapter) this.first, (NewsItem) this.second, (HomeFragment.NewsAdapter.NewsViewHolder) this.third, view);
                return;
            case 1:
                // Here first is the fragment and third the holder, the layout the convenience
                // constructor below produces.
                HomeFragment.NewsAdapter.NewsViewHolder.onSaveClicked((HomeFragment.NewsAdapter.NewsViewHolder) this.third, (NewsItem) this.second, (HomeFragment) this.first, view);
                return;
            case 2:
                NewsFeatureFragment.NewsAdapter.NewsViewHolder.onSaveClick((NewsFeatureFragment.NewsAdapter.NewsViewHolder) this.first, (NewsItem) this.second, (NewsFeatureFragment) this.third, view);
                return;
            default:
                SitesAdapter.handleSiteClick((Context) this.first, (SitesAdapter) this.second, (SiteItem) this.third, view);
                return;
        }
    }

    /**
     * Builds kind 1, the save action, by reordering: fragment goes to first, item to second and
     * holder to third.
     */
    public NewsClickListener(HomeFragment.NewsAdapter.NewsViewHolder holder, NewsItem item, HomeFragment fragment) {
        this((Object) fragment, (Object) item, (Object) holder, 1);
    }
}
