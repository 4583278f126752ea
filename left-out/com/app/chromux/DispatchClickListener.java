/*
 * Routes a view click to one of twelve static handlers for download, home, media, news, search,
 * settings, vault, bookmark and suggestion rows, so one listener class serves many lists. The int
 * fixed at construction selects the handler, and the two stored objects are cast to that handler's
 * argument types and passed along with the clicked view.
 */
package com.app.chromux;

import android.view.View;

import java.io.File;

import kotlin.Triple;

import unnamed.BookmarkItem2;
import unnamed.DownloadItem;
import unnamed.MediaItem2;
import unnamed.NewsItem;
import unnamed.SettingItem;

// Shared click listener; kind selects which handler receives the stored arguments.
public final class DispatchClickListener implements View.OnClickListener {
    /**
     * Values 0 to 10 pick specific handlers; any other value falls through to
     * VaultFragment.onCategoryChipClick.
     */
    public final int kind;
    /**
     * Usually the adapter, but a view holder for cases 8 and 9 and the VaultFragment for the
     * default case; its runtime type must match the chosen case's cast.
     */
    public final Object first;
    /**
     * The row's item, a Triple for case 4 and a String for cases 10 and default.
     */
    public final Object second;

    public DispatchClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View it) {
        // Casts happen only at click time, so a kind paired with wrongly typed objects is not
        // caught when the listener is built but throws ClassCastException on the first click.
        switch (this.kind) {
            case 0:
                DownloadsFragment.DownloadsAdapter.DownloadViewHolder.onRowTapped((DownloadItem) this.first, (DownloadsFragment.DownloadsAdapter) this.second, it);
                return;
            case 1:
                HomeFragment.VideoAdapter.VideoViewHolder.onVideoClicked((HomeFragment.VideoAdapter) this.first, (NewsItem) this.second, it);
                return;
            case 2:
                MediaFragment.MediaAdapter.MediaViewHolder.bindItemClick((MediaFragment.MediaAdapter) this.first, (MediaItem2) this.second, it);
                return;
            case 3:
                NewsFeatureFragment.NewsAdapter.NewsViewHolder.onItemClicked((NewsFeatureFragment.NewsAdapter) this.first, (NewsItem) this.second, it);
                return;
            case 4:
                SearchOverlayFragment.TrendingAdapter.TrendingViewHolder.onItemClicked((SearchOverlayFragment.TrendingAdapter) this.first, (Triple) this.second, it);
                return;
            case 5:
                SettingsFragment.SettingsAdapter.SettingsViewHolder.onRowClicked((SettingsFragment.SettingsAdapter) this.first, (SettingItem) this.second, it);
                return;
            case 6:
                VaultFragment.VaultAdapter.onItemClick((VaultFragment.VaultAdapter) this.first, (File) this.second, it);
                return;
            case 7:
                BookmarksAdapter.BookmarkViewHolder.onBookmarkClickListener((BookmarksAdapter) this.first, (BookmarkItem2) this.second, it);
                return;
            case 8:
                // Cases 8 and 9 take the view holder rather than the adapter as first, because
                // their share handlers are declared on the holder.
                HomeFragment.NewsAdapter.NewsViewHolder.onShareClicked((HomeFragment.NewsAdapter.NewsViewHolder) this.first, (NewsItem) this.second, it);
                return;
            case 9:
                NewsFeatureFragment.NewsAdapter.NewsViewHolder.onShareClick((NewsFeatureFragment.NewsAdapter.NewsViewHolder) this.first, (NewsItem) this.second, it);
                return;
            case 10:
                SuggestionAdapter.SuggestionViewHolder.handleSuggestionClick((SuggestionAdapter) this.first, (String) this.second, it);
                return;
            default:
                VaultFragment.onCategoryChipClick((VaultFragment) this.first, (String) this.second, it);
                return;
        }
    }
}
