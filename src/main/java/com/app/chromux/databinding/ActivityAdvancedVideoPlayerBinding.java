/*
 * Inflates activity_advanced_video_player and checks that each of its required child views is
 * present before handing back a binding. inflate builds the view tree without attaching it,
 * optionally adds it to the parent, and passes the root to bind. bind looks up every id in a fixed
 * order inside a labeled block; the first lookup that returns null breaks out, and the id still
 * held is turned into a resource name for the error. Of all the views found, only the ad
 * container, gesture overlay and music scrim are kept as fields.
 */
package com.app.chromux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewpager2.widget.ViewPager2;

import com.app.chromux.R;
import com.app.chromux.ui.view.ZoomableImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.FragmentScopes;

public final class ActivityAdvancedVideoPlayerBinding {
  /**
   * Filled from R.id.ad_container_music, so the field name and the layout id differ.
   */
  public final FrameLayout adContainer;

  /**
   * Typed as plain View, so no cast is applied when it is found.
   */
  public final View gestureOverlay;

  public final View musicScrim;

  /**
   * Receives only views bind has already found non-null, so the three fields are never null once
   * constructed.
   */
  public ActivityAdvancedVideoPlayerBinding(FrameLayout adContainer,
      View gestureOverlay, View musicScrim) {
    this.adContainer = adContainer;
    this.gestureOverlay = gestureOverlay;
    this.musicScrim = musicScrim;
  }

  /**
   * Inflates with no parent: the root gets no parent layout params and is not attached.
   */
  public static ActivityAdvancedVideoPlayerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true requires a non-null parent, because addView is called on it
   * directly.
   */
  public static ActivityAdvancedVideoPlayerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so inflate returns the layout root
    // itself rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_advanced_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAdvancedVideoPlayerBinding bind(View rootView) {
    // Declared outside the labeled block so the last id tried survives a break and can be named in
    // the exception.
    int id;
    // Each lookup assigns id first and then breaks on null, so when several views are absent the
    // error names only the first one in this order.
    missingId: {
      // The first lookup and the source of the stored adContainer field.
      id = R.id.ad_container_music;
      FrameLayout adContainer = (FrameLayout) FragmentScopes.findChildViewById(id, rootView);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btn_image_back;
      ImageButton btnImageBack = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnImageBack == null) {
        break missingId;
      }

      id = R.id.btn_image_delete;
      ImageButton btnImageDelete = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnImageDelete == null) {
        break missingId;
      }

      id = R.id.btn_image_share;
      ImageButton btnImageShare = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnImageShare == null) {
        break missingId;
      }

      id = R.id.btn_image_zoom_in;
      ImageButton btnImageZoomIn = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnImageZoomIn == null) {
        break missingId;
      }

      id = R.id.btn_image_zoom_out;
      ImageButton btnImageZoomOut = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (btnImageZoomOut == null) {
        break missingId;
      }

      id = R.id.buffering_indicator;
      ProgressBar bufferingIndicator = (ProgressBar) FragmentScopes.findChildViewById(id, rootView);
      if (bufferingIndicator == null) {
        break missingId;
      }

      id = R.id.cv_album_art;
      CardView cvAlbumArt = (CardView) FragmentScopes.findChildViewById(id, rootView);
      if (cvAlbumArt == null) {
        break missingId;
      }

      id = R.id.gesture_feedback_card;
      CardView gestureFeedbackCard = (CardView) FragmentScopes.findChildViewById(id, rootView);
      if (gestureFeedbackCard == null) {
        break missingId;
      }

      id = R.id.gesture_icon;
      ImageView gestureIcon = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (gestureIcon == null) {
        break missingId;
      }

      id = R.id.gesture_overlay;
      // Like music_scrim below, fetched without a cast because the binding keeps it as a plain
      // View.
      View gestureOverlay = FragmentScopes.findChildViewById(id, rootView);
      if (gestureOverlay == null) {
        break missingId;
      }

      id = R.id.gesture_text;
      TextView gestureText = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (gestureText == null) {
        break missingId;
      }

      id = R.id.image_toolbar;
      LinearLayout imageToolbar = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (imageToolbar == null) {
        break missingId;
      }

      id = R.id.image_viewer_ui;
      ConstraintLayout imageViewerUi = (ConstraintLayout) FragmentScopes.findChildViewById(id, rootView);
      if (imageViewerUi == null) {
        break missingId;
      }

      id = R.id.iv_album_art;
      ImageView ivAlbumArt = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (ivAlbumArt == null) {
        break missingId;
      }

      id = R.id.iv_blur_bg;
      ImageView ivBlurBg = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (ivBlurBg == null) {
        break missingId;
      }

      id = R.id.iv_image_blur_bg;
      ImageView ivImageBlurBg = (ImageView) FragmentScopes.findChildViewById(id, rootView);
      if (ivImageBlurBg == null) {
        break missingId;
      }

      id = R.id.iv_image_main;
      // Cast to the project's ZoomableImageView; the layout must declare that class for this id.
      ZoomableImageView ivImageMain = (ZoomableImageView) FragmentScopes.findChildViewById(id, rootView);
      if (ivImageMain == null) {
        break missingId;
      }

      id = R.id.iv_view_pager;
      ViewPager2 ivViewPager = (ViewPager2) FragmentScopes.findChildViewById(id, rootView);
      if (ivViewPager == null) {
        break missingId;
      }

      id = R.id.music_actions_row;
      LinearLayout musicActionsRow = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (musicActionsRow == null) {
        break missingId;
      }

      id = R.id.music_btn_add_playlist;
      ImageButton musicBtnAddPlaylist = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnAddPlaylist == null) {
        break missingId;
      }

      id = R.id.music_btn_back;
      ImageButton musicBtnBack = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnBack == null) {
        break missingId;
      }

      id = R.id.music_btn_eq;
      ImageButton musicBtnEq = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnEq == null) {
        break missingId;
      }

      id = R.id.music_btn_favorite;
      ImageButton musicBtnFavorite = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnFavorite == null) {
        break missingId;
      }

      id = R.id.music_btn_info;
      ImageButton musicBtnInfo = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnInfo == null) {
        break missingId;
      }

      id = R.id.music_btn_more;
      ImageButton musicBtnMore = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnMore == null) {
        break missingId;
      }

      id = R.id.music_btn_next;
      ImageButton musicBtnNext = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnNext == null) {
        break missingId;
      }

      id = R.id.music_btn_play_pause;
      // Cast to FloatingActionButton, unlike the other music buttons, which are ImageButtons.
      FloatingActionButton musicBtnPlayPause = (FloatingActionButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnPlayPause == null) {
        break missingId;
      }

      id = R.id.music_btn_prev;
      ImageButton musicBtnPrev = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnPrev == null) {
        break missingId;
      }

      id = R.id.music_btn_repeat;
      ImageButton musicBtnRepeat = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnRepeat == null) {
        break missingId;
      }

      id = R.id.music_btn_shuffle;
      ImageButton musicBtnShuffle = (ImageButton) FragmentScopes.findChildViewById(id, rootView);
      if (musicBtnShuffle == null) {
        break missingId;
      }

      id = R.id.music_current_time;
      TextView musicCurrentTime = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (musicCurrentTime == null) {
        break missingId;
      }

      id = R.id.music_header_pill;
      TextView musicHeaderPill = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (musicHeaderPill == null) {
        break missingId;
      }

      id = R.id.music_info_container;
      LinearLayout musicInfoContainer = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (musicInfoContainer == null) {
        break missingId;
      }

      id = R.id.music_player_ui;
      ConstraintLayout musicPlayerUi = (ConstraintLayout) FragmentScopes.findChildViewById(id, rootView);
      if (musicPlayerUi == null) {
        break missingId;
      }

      id = R.id.music_scrim;
      View musicScrim = FragmentScopes.findChildViewById(id, rootView);
      if (musicScrim == null) {
        break missingId;
      }

      id = R.id.music_seek_bar;
      SeekBar musicSeekBar = (SeekBar) FragmentScopes.findChildViewById(id, rootView);
      if (musicSeekBar == null) {
        break missingId;
      }

      id = R.id.music_seek_container;
      LinearLayout musicSeekContainer = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (musicSeekContainer == null) {
        break missingId;
      }

      id = R.id.music_total_time;
      TextView musicTotalTime = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (musicTotalTime == null) {
        break missingId;
      }

      id = R.id.music_transport_row;
      LinearLayout musicTransportRow = (LinearLayout) FragmentScopes.findChildViewById(id, rootView);
      if (musicTransportRow == null) {
        break missingId;
      }

      id = R.id.player_view;
      // The media3 PlayerView; any other class under this id fails at this cast, not at the null
      // check.
      PlayerView playerView = (PlayerView) FragmentScopes.findChildViewById(id, rootView);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.tv_image_title;
      TextView tvImageTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (tvImageTitle == null) {
        break missingId;
      }

      id = R.id.tv_music_artist;
      TextView tvMusicArtist = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (tvMusicArtist == null) {
        break missingId;
      }

      id = R.id.tv_music_title;
      TextView tvMusicTitle = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (tvMusicTitle == null) {
        break missingId;
      }

      id = R.id.tv_sleep_timer;
      TextView tvSleepTimer = (TextView) FragmentScopes.findChildViewById(id, rootView);
      if (tvSleepTimer == null) {
        break missingId;
      }

      // The layout root is expected to be a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      // Reached only after all lookups succeeded; only three of the found views go into the
      // binding.
      return new ActivityAdvancedVideoPlayerBinding(adContainer, gestureOverlay,
          musicScrim);
    }
    // getResourceName turns the numeric id into its full resource name, such as
    // com.app.chromux:id/player_view, so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
