/*
 * Routes a long press to one of five static handlers for media, vault, bookmark, history and
 * recent-search rows, casting the two stored objects to that handler's types. The handler's
 * boolean is returned unchanged, so it decides whether the long press is consumed.
 */
package com.app.chromux;

import android.view.View;

import java.io.File;

import unnamed.BookmarkItem2;
import unnamed.HistoryItem;
import unnamed.MediaItem2;

// Shared long-click listener; kind selects which handler receives the stored arguments.
public final class DispatchLongClickListener implements View.OnLongClickListener {
    /**
     * 0 to 3 pick specific handlers; any other value reaches
     * SearchOverlayFragment.removeRecentSearch.
     */
    public final int kind;
    public final Object second;
    /**
     * Cast only at long-press time, so a type that does not match the case throws then.
     */
    public final Object first;

    public DispatchLongClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final boolean onLongClick(View it) {
        switch (this.kind) {
            case 0:
                return MediaFragment.MediaAdapter.MediaViewHolder.bindItemLongClick((MediaFragment.MediaAdapter) this.first, (MediaItem2) this.second, it);
            case 1:
                return VaultFragment.VaultAdapter.onItemLongClick((VaultFragment.VaultAdapter) this.first, (File) this.second, it);
            case 2:
                return BookmarksAdapter.BookmarkViewHolder.onBookmarkLongClickListener((BookmarksAdapter) this.first, (BookmarkItem2) this.second, it);
            case 3:
                return HistoryAdapter.HistoryViewHolder.onItemLongPress((HistoryAdapter) this.first, (HistoryItem) this.second, it);
            default:
                return SearchOverlayFragment.removeRecentSearch((SearchOverlayFragment) this.first, (String) this.second, it);
        }
    }
}
