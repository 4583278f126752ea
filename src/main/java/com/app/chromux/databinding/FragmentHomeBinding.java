/*
 * Gives callers typed, non-null references to the views of the fragment_home layout, so no view
 * has to be looked up by ID more than once. Both inflate overloads end in bind, and bind can also
 * be called on a root inflated elsewhere. bind checks each required ID in a fixed order and throws
 * at the first one that comes back null. An instance therefore exists only when every field is
 * set. It holds nothing but these final references, all assigned once by the constructor.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import unnamed.FragmentScopes;

/**
 * Every field is final and gets a value only in the constructor. bind passes a checked non-null
 * value for each field, so callers can dereference any field without a null check.
 */
public final class FragmentHomeBinding {
  /**
   * The layout's root, cast to FrameLayout by bind. If the root is any other class, bind fails
   * with a ClassCastException, not with the missing-view exception.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout bannerAiShopping;

  @NonNull
  public final MaterialButton btnAiStore;

  @NonNull
  public final ImageButton btnHomeTabCounter;

  @NonNull
  public final ImageButton btnNewsRefresh;

  @NonNull
  public final ImageButton btnNewsSettings;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final ImageView btnSearchEngineIcon;

  @NonNull
  public final ImageView btnVoiceSearch;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout errorState;

  @NonNull
  public final GridLayout gridShortcuts;

  /**
   * Declared as a plain View, so bind casts nothing for header_background and accepts any view
   * class at that ID.
   */
  @NonNull
  public final View headerBackground;

  @NonNull
  public final FrameLayout homeTabCounterContainer;

  @NonNull
  public final RecyclerView recyclerNews;

  @NonNull
  public final RecyclerView recyclerTrendingDeals;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final EditText searchInput;

  /**
   * bind casts the view found at shimmer_view to ShimmerFrameLayout, so the layout must declare
   * that class or a subclass there.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final LinearLayout shortcutAiCalendar;

  @NonNull
  public final LinearLayout shortcutAiStore;

  @NonNull
  public final LinearLayout shortcutAllSites;

  @NonNull
  public final LinearLayout shortcutFacebook;

  @NonNull
  public final LinearLayout shortcutInstagram;

  @NonNull
  public final LinearLayout shortcutLudo;

  @NonNull
  public final LinearLayout shortcutMusic;

  @NonNull
  public final LinearLayout shortcutYoutube;

  /**
   * Like headerBackground, kept as a plain View with no cast, so any view class at
   * status_bar_scrim is accepted.
   */
  @NonNull
  public final View statusBarScrim;

  @NonNull
  public final LinearLayout stickyNewsHeader;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textGreeting;

  @NonNull
  public final TextView txtActiveCategory;

  @NonNull
  public final TextView txtHomeTabCount;

  public FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull FrameLayout bannerAiShopping, @NonNull MaterialButton btnAiStore,
      @NonNull ImageButton btnHomeTabCounter,
      @NonNull ImageButton btnNewsRefresh, @NonNull ImageButton btnNewsSettings,
      @NonNull MaterialButton btnRetry, @NonNull ImageView btnSearchEngineIcon,
      @NonNull ImageView btnVoiceSearch, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LinearLayout emptyState, @NonNull TextView errorMessage,
      @NonNull LinearLayout errorState, @NonNull GridLayout gridShortcuts,
      @NonNull View headerBackground, @NonNull FrameLayout homeTabCounterContainer,
      @NonNull RecyclerView recyclerNews, @NonNull RecyclerView recyclerTrendingDeals,
      @NonNull FrameLayout searchContainer, @NonNull EditText searchInput,
      @NonNull ShimmerFrameLayout shimmerView, @NonNull LinearLayout shortcutAiCalendar,
      @NonNull LinearLayout shortcutAiStore, @NonNull LinearLayout shortcutAllSites,
      @NonNull LinearLayout shortcutFacebook, @NonNull LinearLayout shortcutInstagram,
      @NonNull LinearLayout shortcutLudo, @NonNull LinearLayout shortcutMusic,
      @NonNull LinearLayout shortcutYoutube, @NonNull View statusBarScrim,
      @NonNull LinearLayout stickyNewsHeader, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView textDate, @NonNull TextView textGreeting,
      @NonNull TextView txtActiveCategory, @NonNull TextView txtHomeTabCount) {
    // Plain reference assignments: the fields point at the same view objects bind found, with
    // nothing copied or looked up again.
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bannerAiShopping = bannerAiShopping;
    this.btnAiStore = btnAiStore;
    this.btnHomeTabCounter = btnHomeTabCounter;
    this.btnNewsRefresh = btnNewsRefresh;
    this.btnNewsSettings = btnNewsSettings;
    this.btnRetry = btnRetry;
    this.btnSearchEngineIcon = btnSearchEngineIcon;
    this.btnVoiceSearch = btnVoiceSearch;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyState = emptyState;
    this.errorMessage = errorMessage;
    this.errorState = errorState;
    this.gridShortcuts = gridShortcuts;
    this.headerBackground = headerBackground;
    this.homeTabCounterContainer = homeTabCounterContainer;
    this.recyclerNews = recyclerNews;
    this.recyclerTrendingDeals = recyclerTrendingDeals;
    this.searchContainer = searchContainer;
    this.searchInput = searchInput;
    this.shimmerView = shimmerView;
    this.shortcutAiCalendar = shortcutAiCalendar;
    this.shortcutAiStore = shortcutAiStore;
    this.shortcutAllSites = shortcutAllSites;
    this.shortcutFacebook = shortcutFacebook;
    this.shortcutInstagram = shortcutInstagram;
    this.shortcutLudo = shortcutLudo;
    this.shortcutMusic = shortcutMusic;
    this.shortcutYoutube = shortcutYoutube;
    this.statusBarScrim = statusBarScrim;
    this.stickyNewsHeader = stickyNewsHeader;
    this.swipeRefresh = swipeRefresh;
    this.textDate = textDate;
    this.textGreeting = textGreeting;
    this.txtActiveCategory = txtActiveCategory;
    this.txtHomeTabCount = txtHomeTabCount;
  }

  /**
   * Inflates with no parent and attachToParent false. The root therefore gets no layout params
   * generated from a parent, and it stays detached until the caller adds it.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must not be null, or addView throws a
   * NullPointerException. When it is false, parent may be null.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here. Inflating this way still lets parent supply layout
    // params, and it returns the layout's own root rather than parent, so bind searches from the
    // right view.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Attaching happens before bind runs. If bind then throws for a missing ID, the root has
      // already been added to parent.
      parent.addView(root);
    }
    // Any exception from bind reaches the caller directly; no partial binding is ever returned.
    return bind(root);
  }

  /**
   * Accepts any view that already holds the fragment_home hierarchy. Each required ID is looked
   * up, cast to its field type and null-checked in turn, and the first null ends the lookups. The
   * check order decides which ID is reported when several are missing. For example, if both
   * btn_retry and swipe_refresh are absent, btn_retry is checked first and is the only one named.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds exactly the ID whose lookup returned null.
    int id;
    // A labeled block used as a forward jump. break missingId leaves the block and continues at
    // the error path below it, and the return at the block's end is the only normal exit.
    missingId: {
      id = R.id.app_bar_layout;
      // A null result counts as missing. A view that is found but has the wrong class fails the
      // cast with a ClassCastException instead of reaching the missing-ID path.
      AppBarLayout appBarLayout = (AppBarLayout) FragmentScopes.findChildViewById(R.id.app_bar_layout, rootView);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.banner_ai_shopping;
      FrameLayout bannerAiShopping = (FrameLayout) FragmentScopes.findChildViewById(R.id.banner_ai_shopping, rootView);
      if (bannerAiShopping == null) {
        break missingId;
      }

      id = R.id.btn_ai_store;
      MaterialButton btnAiStore = (MaterialButton) FragmentScopes.findChildViewById(R.id.btn_ai_store, rootView);
      if (btnAiStore == null) {
        break missingId;
      }

      id = R.id.btn_home_tab_counter;
      ImageButton btnHomeTabCounter = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_home_tab_counter, rootView);
      if (btnHomeTabCounter == null) {
        break missingId;
      }

      id = R.id.btn_news_refresh;
      ImageButton btnNewsRefresh = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_news_refresh, rootView);
      if (btnNewsRefresh == null) {
        break missingId;
      }

      id = R.id.btn_news_settings;
      ImageButton btnNewsSettings = (ImageButton) FragmentScopes.findChildViewById(R.id.btn_news_settings, rootView);
      if (btnNewsSettings == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      MaterialButton btnRetry = (MaterialButton) FragmentScopes.findChildViewById(R.id.btn_retry, rootView);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btn_search_engine_icon;
      ImageView btnSearchEngineIcon = (ImageView) FragmentScopes.findChildViewById(R.id.btn_search_engine_icon, rootView);
      if (btnSearchEngineIcon == null) {
        break missingId;
      }

      id = R.id.btn_voice_search;
      ImageView btnVoiceSearch = (ImageView) FragmentScopes.findChildViewById(R.id.btn_voice_search, rootView);
      if (btnVoiceSearch == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) FragmentScopes.findChildViewById(R.id.coordinator_layout, rootView);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) FragmentScopes.findChildViewById(R.id.empty_state, rootView);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = (TextView) FragmentScopes.findChildViewById(R.id.error_message, rootView);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.error_state;
      LinearLayout errorState = (LinearLayout) FragmentScopes.findChildViewById(R.id.error_state, rootView);
      if (errorState == null) {
        break missingId;
      }

      id = R.id.grid_shortcuts;
      GridLayout gridShortcuts = (GridLayout) FragmentScopes.findChildViewById(R.id.grid_shortcuts, rootView);
      if (gridShortcuts == null) {
        break missingId;
      }

      id = R.id.header_background;
      // No cast here, to match the plain View field type.
      View headerBackground = FragmentScopes.findChildViewById(R.id.header_background, rootView);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.header_text_container;
      // header_text_container is required: if it is absent, bind throws. The reference is not
      // passed to the constructor, though, and no field keeps it.
      LinearLayout headerTextContainer = (LinearLayout) FragmentScopes.findChildViewById(R.id.header_text_container, rootView);
      if (headerTextContainer == null) {
        break missingId;
      }

      id = R.id.home_tab_counter_container;
      FrameLayout homeTabCounterContainer = (FrameLayout) FragmentScopes.findChildViewById(R.id.home_tab_counter_container, rootView);
      if (homeTabCounterContainer == null) {
        break missingId;
      }

      id = R.id.recycler_news;
      RecyclerView recyclerNews = (RecyclerView) FragmentScopes.findChildViewById(R.id.recycler_news, rootView);
      if (recyclerNews == null) {
        break missingId;
      }

      id = R.id.recycler_trending_deals;
      RecyclerView recyclerTrendingDeals = (RecyclerView) FragmentScopes.findChildViewById(R.id.recycler_trending_deals, rootView);
      if (recyclerTrendingDeals == null) {
        break missingId;
      }

      id = R.id.search_container;
      FrameLayout searchContainer = (FrameLayout) FragmentScopes.findChildViewById(R.id.search_container, rootView);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = (EditText) FragmentScopes.findChildViewById(R.id.search_input, rootView);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.shimmer_view;
      // Cast to the shimmer library's ShimmerFrameLayout, as the field type requires.
      ShimmerFrameLayout shimmerView = (ShimmerFrameLayout) FragmentScopes.findChildViewById(R.id.shimmer_view, rootView);
      if (shimmerView == null) {
        break missingId;
      }

      id = R.id.shortcut_ai_calendar;
      LinearLayout shortcutAiCalendar = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_ai_calendar, rootView);
      if (shortcutAiCalendar == null) {
        break missingId;
      }

      id = R.id.shortcut_ai_store;
      LinearLayout shortcutAiStore = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_ai_store, rootView);
      if (shortcutAiStore == null) {
        break missingId;
      }

      id = R.id.shortcut_all_sites;
      LinearLayout shortcutAllSites = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_all_sites, rootView);
      if (shortcutAllSites == null) {
        break missingId;
      }

      id = R.id.shortcut_facebook;
      LinearLayout shortcutFacebook = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_facebook, rootView);
      if (shortcutFacebook == null) {
        break missingId;
      }

      id = R.id.shortcut_instagram;
      LinearLayout shortcutInstagram = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_instagram, rootView);
      if (shortcutInstagram == null) {
        break missingId;
      }

      id = R.id.shortcut_ludo;
      LinearLayout shortcutLudo = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_ludo, rootView);
      if (shortcutLudo == null) {
        break missingId;
      }

      id = R.id.shortcut_music;
      LinearLayout shortcutMusic = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_music, rootView);
      if (shortcutMusic == null) {
        break missingId;
      }

      id = R.id.shortcut_youtube;
      LinearLayout shortcutYoutube = (LinearLayout) FragmentScopes.findChildViewById(R.id.shortcut_youtube, rootView);
      if (shortcutYoutube == null) {
        break missingId;
      }

      id = R.id.status_bar_scrim;
      // Another uncast lookup, for the same reason as header_background.
      View statusBarScrim = FragmentScopes.findChildViewById(R.id.status_bar_scrim, rootView);
      if (statusBarScrim == null) {
        break missingId;
      }

      id = R.id.sticky_news_header;
      LinearLayout stickyNewsHeader = (LinearLayout) FragmentScopes.findChildViewById(R.id.sticky_news_header, rootView);
      if (stickyNewsHeader == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) FragmentScopes.findChildViewById(R.id.swipe_refresh, rootView);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = (TextView) FragmentScopes.findChildViewById(R.id.text_date, rootView);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_greeting;
      TextView textGreeting = (TextView) FragmentScopes.findChildViewById(R.id.text_greeting, rootView);
      if (textGreeting == null) {
        break missingId;
      }

      id = R.id.txt_active_category;
      TextView txtActiveCategory = (TextView) FragmentScopes.findChildViewById(R.id.txt_active_category, rootView);
      if (txtActiveCategory == null) {
        break missingId;
      }

      id = R.id.txt_home_tab_count;
      TextView txtHomeTabCount = (TextView) FragmentScopes.findChildViewById(R.id.txt_home_tab_count, rootView);
      if (txtHomeTabCount == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The root is cast to FrameLayout only at
      // this point, after all the child checks, so a wrong root type shows up only once every
      // required child has been found.
      return new FragmentHomeBinding((FrameLayout) rootView, appBarLayout, bannerAiShopping,
          btnAiStore, btnHomeTabCounter, btnNewsRefresh, btnNewsSettings, btnRetry, btnSearchEngineIcon,
          btnVoiceSearch, coordinatorLayout, emptyState, errorMessage, errorState, gridShortcuts,
          headerBackground, homeTabCounterContainer, recyclerNews, recyclerTrendingDeals,
          searchContainer, searchInput, shimmerView, shortcutAiCalendar, shortcutAiStore,
          shortcutAllSites, shortcutFacebook, shortcutInstagram, shortcutLudo, shortcutMusic,
          shortcutYoutube, statusBarScrim, stickyNewsHeader, swipeRefresh, textDate, textGreeting,
          txtActiveCategory, txtHomeTabCount);
    }
    // Reached only through a break, so id is the first missing ID in check order. getResourceName
    // turns it into the readable resource name for the message. For example, a missing text_date
    // reports its id/text_date entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException instead of returning null, which keeps bind's @NonNull
    // result. A broken layout therefore fails at bind time rather than at the first use of a
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
