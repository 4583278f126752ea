/*
 * Binds the fragment_ai_calendar layout: back, refresh and month-navigation buttons, a calendar
 * grid, category and upcoming-festival lists, a countdown banner card, an inline festival detail
 * section and an image carousel with a page indicator. The inflate overloads create the view tree
 * and pass its root to bind. bind checks each required id one at a time and builds an immutable
 * holder once every view is found. Any missing view ends the checks with a NullPointerException
 * naming it, so a caller gets either a fully populated binding or an exception, never a partly
 * filled one.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.app.chromux.R;

import unnamed.FragmentScopes;

public final class FragmentAiCalendarBinding {
  /**
   * Every field is final and set once in the constructor, so a binding always points at the views
   * of one inflated tree. Inflating again yields a new binding rather than updating this one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnCloseDetail;

  @NonNull
  public final ImageView btnNextMonth;

  @NonNull
  public final ImageView btnPrevMonth;

  @NonNull
  public final ImageView btnRefresh;

  @NonNull
  public final LinearLayout carouselSection;

  @NonNull
  public final CardView heroBanner;

  @NonNull
  public final LinearLayout gridSection;

  @NonNull
  public final FrameLayout loadingCalendar;

  @NonNull
  public final ProgressBar imgLoadingProgress;

  @NonNull
  public final RecyclerView rvCalendarGrid;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvDetailImages;

  @NonNull
  public final RecyclerView rvUpcomingFestivals;

  @NonNull
  public final LinearLayout sectionBrowse;

  @NonNull
  public final LinearLayout sectionFestivalDetail;

  @NonNull
  public final TextView txtBannerCountdown;

  @NonNull
  public final TextView txtBannerDate;

  @NonNull
  public final TextView txtBannerTitle;

  @NonNull
  public final TextView txtInlineCategory;

  @NonNull
  public final TextView txtInlineDate;

  @NonNull
  public final TextView txtInlineDesc;

  @NonNull
  public final TextView txtInlineDescHindi;

  @NonNull
  public final TextView txtInlineEmoji;

  @NonNull
  public final TextView txtInlineHindiName;

  @NonNull
  public final TextView txtInlineName;

  @NonNull
  public final TextView txtMonthYear;

  @NonNull
  public final TextView txtNoImages;

  @NonNull
  public final TextView txtPageIndicator;

  @NonNull
  public final TextView txtUpcomingCount;

  @NonNull
  public final ViewPager2 viewPagerCarousel;

  public FragmentAiCalendarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnCloseDetail, @NonNull ImageView btnNextMonth,
      @NonNull ImageView btnPrevMonth, @NonNull ImageView btnRefresh,
      @NonNull LinearLayout carouselSection, @NonNull CardView heroBanner,
      @NonNull LinearLayout gridSection, @NonNull FrameLayout loadingCalendar,
      @NonNull ProgressBar imgLoadingProgress,
      @NonNull RecyclerView rvCalendarGrid, @NonNull RecyclerView rvCategories,
      @NonNull RecyclerView rvDetailImages, @NonNull RecyclerView rvUpcomingFestivals,
      @NonNull LinearLayout sectionBrowse, @NonNull LinearLayout sectionFestivalDetail,
      @NonNull TextView txtBannerCountdown, @NonNull TextView txtBannerDate,
      @NonNull TextView txtBannerTitle, @NonNull TextView txtInlineCategory,
      @NonNull TextView txtInlineDate, @NonNull TextView txtInlineDesc,
      @NonNull TextView txtInlineDescHindi, @NonNull TextView txtInlineEmoji,
      @NonNull TextView txtInlineHindiName, @NonNull TextView txtInlineName,
      @NonNull TextView txtMonthYear, @NonNull TextView txtNoImages,
      @NonNull TextView txtPageIndicator, @NonNull TextView txtUpcomingCount,
      @NonNull ViewPager2 viewPagerCarousel) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCloseDetail = btnCloseDetail;
    this.btnNextMonth = btnNextMonth;
    this.btnPrevMonth = btnPrevMonth;
    this.btnRefresh = btnRefresh;
    this.carouselSection = carouselSection;
    this.heroBanner = heroBanner;
    this.gridSection = gridSection;
    this.loadingCalendar = loadingCalendar;
    this.imgLoadingProgress = imgLoadingProgress;
    this.rvCalendarGrid = rvCalendarGrid;
    this.rvCategories = rvCategories;
    this.rvDetailImages = rvDetailImages;
    this.rvUpcomingFestivals = rvUpcomingFestivals;
    this.sectionBrowse = sectionBrowse;
    this.sectionFestivalDetail = sectionFestivalDetail;
    this.txtBannerCountdown = txtBannerCountdown;
    this.txtBannerDate = txtBannerDate;
    this.txtBannerTitle = txtBannerTitle;
    this.txtInlineCategory = txtInlineCategory;
    this.txtInlineDate = txtInlineDate;
    this.txtInlineDesc = txtInlineDesc;
    this.txtInlineDescHindi = txtInlineDescHindi;
    this.txtInlineEmoji = txtInlineEmoji;
    this.txtInlineHindiName = txtInlineHindiName;
    this.txtInlineName = txtInlineName;
    this.txtMonthYear = txtMonthYear;
    this.txtNoImages = txtNoImages;
    this.txtPageIndicator = txtPageIndicator;
    this.txtUpcomingCount = txtUpcomingCount;
    this.viewPagerCarousel = viewPagerCarousel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching. The root's layout_ attributes are not
    // resolved against any container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root itself. Attaching is done by
    // hand only when asked, so a true attachToParent with a null parent ends in a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_ai_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiCalendarBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below, skipping the
    // return. Because id is reassigned before each lookup, it always names the view that was not
    // found.
    missingId: {
      // Lookups run in the order written here. When several views are missing, the error names the
      // first one in this sequence, e.g. btnBack is reported before btnRefresh even if both are
      // absent.
      id = R.id.btnBack;
      ImageView btnBack = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCloseDetail;
      ImageView btnCloseDetail = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnCloseDetail == null) {
        break missingId;
      }

      id = R.id.btnNextMonth;
      ImageView btnNextMonth = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnNextMonth == null) {
        break missingId;
      }

      id = R.id.btnPrevMonth;
      ImageView btnPrevMonth = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnPrevMonth == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      ImageView btnRefresh = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.carouselSection;
      LinearLayout carouselSection = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (carouselSection == null) {
        break missingId;
      }

      id = R.id.countdownBanner;
      CardView heroBanner = (CardView) FragmentScopes.findChildViewById(id, rootView);
      if (heroBanner == null) {
        break missingId;
      }

      id = R.id.countdownBannerLayout;
      LinearLayout countdownBannerLayout = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (countdownBannerLayout == null) {
        break missingId;
      }

      id = R.id.gridSection;
      LinearLayout gridSection = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (gridSection == null) {
        break missingId;
      }

      id = R.id.imgLoadingProgress;
      ProgressBar imgLoadingProgress = (ProgressBar) FragmentScopes.findChildViewById(id, rootView);
      if (imgLoadingProgress == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      FrameLayout loadingCalendar = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (loadingCalendar == null) {
        break missingId;
      }

      // Each cast assumes the view carrying this id has the stated class. If the layout gives the
      // id to another widget type, a ClassCastException is thrown here rather than the null check
      // catching it.
      id = R.id.rvCalendarGrid;
      RecyclerView rvCalendarGrid = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (rvCalendarGrid == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rvDetailImages;
      RecyclerView rvDetailImages = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (rvDetailImages == null) {
        break missingId;
      }

      id = R.id.rvUpcomingFestivals;
      RecyclerView rvUpcomingFestivals = (RecyclerView) FragmentScopes.findChildViewById(id, rootView);
      if (rvUpcomingFestivals == null) {
        break missingId;
      }

      id = R.id.sectionBrowse;
      LinearLayout sectionBrowse = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (sectionBrowse == null) {
        break missingId;
      }

      id = R.id.sectionFestivalDetail;
      LinearLayout sectionFestivalDetail = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (sectionFestivalDetail == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = (ConstraintLayout) FragmentScopes.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.txtBannerCountdown;
      TextView txtBannerCountdown = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtBannerCountdown == null) {
        break missingId;
      }

      id = R.id.txtBannerDate;
      TextView txtBannerDate = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtBannerDate == null) {
        break missingId;
      }

      id = R.id.txtBannerLabel;
      TextView txtBannerLabel = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtBannerLabel == null) {
        break missingId;
      }

      id = R.id.txtBannerTitle;
      TextView txtBannerTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtBannerTitle == null) {
        break missingId;
      }

      id = R.id.txtInlineCategory;
      TextView txtInlineCategory = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtInlineCategory == null) {
        break missingId;
      }

      id = R.id.txtInlineDate;
      TextView txtInlineDate = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtInlineDate == null) {
        break missingId;
      }

      id = R.id.txtInlineDesc;
      TextView txtInlineDesc = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtInlineDesc == null) {
        break missingId;
      }

      id = R.id.txtInlineDescHindi;
      TextView txtInlineDescHindi = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtInlineDescHindi == null) {
        break missingId;
      }

      id = R.id.txtInlineEmoji;
      TextView txtInlineEmoji = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtInlineEmoji == null) {
        break missingId;
      }

      id = R.id.txtInlineHindiName;
      TextView txtInlineHindiName = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtInlineHindiName == null) {
        break missingId;
      }

      id = R.id.txtInlineName;
      TextView txtInlineName = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtInlineName == null) {
        break missingId;
      }

      id = R.id.txtMonthYear;
      TextView txtMonthYear = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtMonthYear == null) {
        break missingId;
      }

      id = R.id.txtNoImages;
      TextView txtNoImages = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtNoImages == null) {
        break missingId;
      }

      id = R.id.txtPageIndicator;
      TextView txtPageIndicator = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtPageIndicator == null) {
        break missingId;
      }

      id = R.id.txtUpcomingCount;
      TextView txtUpcomingCount = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (txtUpcomingCount == null) {
        break missingId;
      }

      // This is the last required view. Reaching the return below means every lookup above
      // produced a non-null view.
      id = R.id.viewPagerCarousel;
      ViewPager2 viewPagerCarousel = (ViewPager2) FragmentScopes.findChildViewById(id, rootView);
      if (viewPagerCarousel == null) {
        break missingId;
      }

      // The root cast requires the layout's top-level view to be a ConstraintLayout. The arguments
      // must follow the constructor's parameter order exactly: many share a type, such as the
      // eleven TextViews, so a swap would still compile and bind the wrong view.
      return new FragmentAiCalendarBinding((ConstraintLayout) rootView, btnBack, btnCloseDetail,
          btnNextMonth, btnPrevMonth, btnRefresh, carouselSection, heroBanner, gridSection,
          loadingCalendar, imgLoadingProgress, rvCalendarGrid, rvCategories, rvDetailImages, rvUpcomingFestivals,
          sectionBrowse, sectionFestivalDetail, txtBannerCountdown, txtBannerDate, txtBannerTitle,
          txtInlineCategory, txtInlineDate, txtInlineDesc, txtInlineDescHindi, txtInlineEmoji,
          txtInlineHindiName, txtInlineName, txtMonthYear, txtNoImages, txtPageIndicator,
          txtUpcomingCount, viewPagerCarousel);
    }
    // Runs only after a break, with id holding the failing lookup. getResourceName converts it to
    // package:id/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the @NonNull promise of bind and of both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
