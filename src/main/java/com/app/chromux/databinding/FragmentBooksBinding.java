/*
 * Inflates or wraps the books screen layout and keeps typed references to its app bar, category
 * chips, the two book lists, the loading shimmer, the error panel and the in-screen reader
 * controls. Both inflate overloads end in bind. bind looks up every required child by ID in a
 * fixed order, then either builds the holder or throws naming the first ID it could not find.
 * Callers only read the public final fields after construction, so no view is looked up again once
 * the binding exists.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chromux.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

import unnamed.FragmentScopes;

/**
 * Every field is final and set once by the constructor, so inflating the layout again needs a new
 * instance rather than reusing an old one.
 */
public final class FragmentBooksBinding {
  /**
   * The same object that bind receives as rootView, cast to CoordinatorLayout, so it is the view
   * to return or attach as the screen's content.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ImageButton buttonFontDecrease;

  @NonNull
  public final ImageButton buttonFontIncrease;

  @NonNull
  public final MaterialButton buttonRetry;

  @NonNull
  public final ImageButton buttonShare;

  @NonNull
  public final ChipGroup chipGroupCategories;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final FrameLayout readerContainer;

  @NonNull
  public final ProgressBar readerPageProgress;

  @NonNull
  public final ProgressBar readerProgressBar;

  @NonNull
  public final LinearLayout recentBooksContainer;

  @NonNull
  public final RecyclerView recyclerViewBooks;

  @NonNull
  public final RecyclerView recyclerViewRecentBooks;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textViewReaderTitle;

  @NonNull
  public final WebView webViewReader;

  /**
   * Stores the given views as they are, with no null or type checks of its own. bind is the path
   * that guarantees every argument was found, so a direct caller must supply valid views itself.
   */
  public FragmentBooksBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageButton buttonBack,
      @NonNull ImageButton buttonFontDecrease, @NonNull ImageButton buttonFontIncrease,
      @NonNull MaterialButton buttonRetry, @NonNull ImageButton buttonShare,
      @NonNull ChipGroup chipGroupCategories, @NonNull LinearLayout errorLayout,
      @NonNull FrameLayout readerContainer, @NonNull ProgressBar readerPageProgress,
      @NonNull ProgressBar readerProgressBar, @NonNull LinearLayout recentBooksContainer,
      @NonNull RecyclerView recyclerViewBooks, @NonNull RecyclerView recyclerViewRecentBooks,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textViewReaderTitle, @NonNull WebView webViewReader) {
    this.rootLayout = rootView;
    this.appBarLayout = appBarLayout;
    this.buttonBack = buttonBack;
    this.buttonFontDecrease = buttonFontDecrease;
    this.buttonFontIncrease = buttonFontIncrease;
    this.buttonRetry = buttonRetry;
    this.buttonShare = buttonShare;
    this.chipGroupCategories = chipGroupCategories;
    this.errorLayout = errorLayout;
    this.readerContainer = readerContainer;
    this.readerPageProgress = readerPageProgress;
    this.readerProgressBar = readerProgressBar;
    this.recentBooksContainer = recentBooksContainer;
    this.recyclerViewBooks = recyclerViewBooks;
    this.recyclerViewRecentBooks = recyclerViewRecentBooks;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textViewReaderTitle = textViewReaderTitle;
    this.webViewReader = webViewReader;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the inflater has no container to build
   * layout params from for the root.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so layout params can be created for the root. Attachment
   * is always false there, and the root is added by hand when attachToParent is true. That case
   * requires a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static FragmentBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated root goes through exactly the same lookups as a view handed to bind from
    // outside.
    return bind(root);
  }

  /**
   * Each child is fetched with FragmentScopes.requireView and cast to its widget type. A view
   * found under the right ID but of another class fails with ClassCastException, not with the
   * missing-view message. The lookups run in alphabetical ID order, so when buttonRetry and
   * webViewReader are both absent, the exception names buttonRetry.
   */
  @NonNull
  public static FragmentBooksBinding bind(@NonNull View rootView) {
    // Every required view must be present; otherwise the first missing ID is reported.
    int id;
    // Labeled block: any failed lookup breaks out to the shared error path below, with id still
    // holding the ID that failed. The only normal way out is the return at the end.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) FragmentScopes.requireView(id, rootView);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.buttonCloseReader;
      ImageButton buttonBack = (ImageButton) FragmentScopes.requireView(id, rootView);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonFontDecrease;
      ImageButton buttonFontDecrease = (ImageButton) FragmentScopes.requireView(id, rootView);
      if (buttonFontDecrease == null) {
        break missingId;
      }

      id = R.id.buttonFontIncrease;
      ImageButton buttonFontIncrease = (ImageButton) FragmentScopes.requireView(id, rootView);
      if (buttonFontIncrease == null) {
        break missingId;
      }

      id = R.id.buttonRetry;
      MaterialButton buttonRetry = (MaterialButton) FragmentScopes.requireView(id, rootView);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.buttonShareBook;
      ImageButton buttonShare = (ImageButton) FragmentScopes.requireView(id, rootView);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.chipGroupCategories;
      ChipGroup chipGroupCategories = (ChipGroup) FragmentScopes.requireView(id, rootView);
      if (chipGroupCategories == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      LinearLayout errorLayout = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.readerContainer;
      FrameLayout readerContainer = (FrameLayout) FragmentScopes.requireView(id, rootView);
      if (readerContainer == null) {
        break missingId;
      }

      id = R.id.readerPageProgress;
      ProgressBar readerPageProgress = (ProgressBar) FragmentScopes.requireView(id, rootView);
      if (readerPageProgress == null) {
        break missingId;
      }

      id = R.id.readerProgressBar;
      ProgressBar readerProgressBar = (ProgressBar) FragmentScopes.requireView(id, rootView);
      if (readerProgressBar == null) {
        break missingId;
      }

      id = R.id.readerToolbar;
      LinearLayout readerToolbar = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (readerToolbar == null) {
        break missingId;
      }

      id = R.id.recentBooksContainer;
      LinearLayout recentBooksContainer = (LinearLayout) FragmentScopes.requireView(id, rootView);
      if (recentBooksContainer == null) {
        break missingId;
      }

      id = R.id.recyclerViewBooks;
      RecyclerView recyclerViewBooks = (RecyclerView) FragmentScopes.requireView(id, rootView);
      if (recyclerViewBooks == null) {
        break missingId;
      }

      id = R.id.recyclerViewRecentBooks;
      RecyclerView recyclerViewRecentBooks = (RecyclerView) FragmentScopes.requireView(id, rootView);
      if (recyclerViewRecentBooks == null) {
        break missingId;
      }

      id = R.id.shimmerViewContainer;
      ShimmerFrameLayout shimmerViewContainer = (ShimmerFrameLayout) FragmentScopes.requireView(id, rootView);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) FragmentScopes.requireView(id, rootView);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = (TextView) FragmentScopes.requireView(id, rootView);
      if (textViewError == null) {
        break missingId;
      }

      id = R.id.textViewReaderTitle;
      TextView textViewReaderTitle = (TextView) FragmentScopes.requireView(id, rootView);
      if (textViewReaderTitle == null) {
        break missingId;
      }

      id = R.id.webViewReader;
      WebView webViewReader = (WebView) FragmentScopes.requireView(id, rootView);
      if (webViewReader == null) {
        break missingId;
      }

      // rootView becomes rootLayout, so the layout's root must be a CoordinatorLayout. Otherwise
      // this cast throws ClassCastException, even after every child lookup succeeded.
      return new FragmentBooksBinding((CoordinatorLayout) rootView, appBarLayout,
          buttonBack, buttonFontDecrease, buttonFontIncrease, buttonRetry, buttonShare,
          chipGroupCategories, errorLayout, readerContainer, readerPageProgress, readerProgressBar,
          recentBooksContainer, recyclerViewBooks, recyclerViewRecentBooks, shimmerViewContainer,
          swipeRefreshLayout, textViewReaderTitle, webViewReader);
    }
    // Turns the numeric ID back into its full resource name, such as
    // com.app.chromux:id/buttonRetry, so the message identifies the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning a partly filled holder, makes a layout that lacks any
    // required view fail at binding time rather than when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
