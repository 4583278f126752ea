/*
 * Dispatches on an int type fixed at construction to fill four roles: converting track-selection
 * objects to and from Bundles, recreating media3 Bundleable objects, providing a debug preview
 * surface, and signalling the first rendered frame to player listeners. apply and fromBundle read
 * the same type value with different meanings, so an instance is only useful for the codes each
 * method recognizes. getDebugPreviewSurfaceView and invoke ignore type entirely.
 */
package unnamed;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Bundleable;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.HeartRating;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PercentageRating;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.StarRating;
import androidx.media3.common.ThumbRating;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class TypedBundleFactory implements Applier, Bundleable.Creator, DebugViewProvider, ListenerSet.Event {
    /**
     * Selects the branch in apply and fromBundle. Because it is final, each instance is bound to
     * one conversion.
     */
    public final int type;

    public TypedBundleFactory(int i) {
        this.type = i;
    }

    @Override
    public final Object apply(Object obj) {
        // Codes 0 and 1 serialize and code 2 deserializes a TrackGroupArray. Every other code,
        // including negatives, deserializes a SelectionOverride; for example, type 5 here returns
        // SelectionOverride.fromBundle.
        switch (this.type) {
            case 0:
                return ((TrackGroupArray) obj).toBundle();
            case 1:
                return ((DefaultTrackSelector.SelectionOverride) obj).toBundle();
            case 2:
                // obj must be a Bundle on this path and the next one; passing a TrackGroupArray
                // throws ClassCastException.
                return TrackGroupArray.fromBundle((Bundle) obj);
            default:
                return DefaultTrackSelector.SelectionOverride.fromBundle((Bundle) obj);
        }
    }

    @Override // androidx.media3.common.Bundleable.Creator
    public final Bundleable fromBundle(Bundle bundle) {
        // Codes 6 and 25 have no case, so they fall through to Timeline.Period.fromBundle, like 0,
        // 1 and anything above 28.
        switch (this.type) {
            case 2:
                return AdPlaybackState.fromBundle(bundle);
            case 3:
                return AdPlaybackState.AdGroup.fromBundle(bundle);
            case 4:
                return AudioAttributes.fromBundle(bundle);
            case 5:
                return ColorInfo.fromBundle(bundle);
            case 7:
                return DeviceInfo.fromBundle(bundle);
            case 8:
                return Format.fromBundle(bundle);
            case 9:
                return HeartRating.fromBundle(bundle);
            case 10:
                return MediaItem.fromBundle(bundle);
            case 11:
                return MediaItem.AdsConfiguration.fromBundle(bundle);
            case 12:
                return MediaItem.ClippingConfiguration.fromBundle(bundle);
            case 13:
                return MediaItem.DrmConfiguration.fromBundle(bundle);
            case 14:
                return MediaItem.LiveConfiguration.fromBundle(bundle);
            case 15:
                return MediaItem.LocalConfiguration.fromBundle(bundle);
            case 16:
                return MediaItem.RequestMetadata.fromBundle(bundle);
            case 17:
                return MediaItem.SubtitleConfiguration.fromBundle(bundle);
            case 18:
                return MediaMetadata.fromBundle(bundle);
            case 19:
                return PercentageRating.fromBundle(bundle);
            case 20:
                // PlaybackException is rebuilt through its Bundle constructor rather than through
                // a static fromBundle.
                return new PlaybackException(bundle);
            case 21:
                return PlaybackParameters.fromBundle(bundle);
            case 22:
                return Player.Commands.fromBundle(bundle);
            case 23:
                return Player.PositionInfo.fromBundle(bundle);
            case 24:
                return Rating.fromBundle(bundle);
            case 26:
                return StarRating.fromBundle(bundle);
            case 27:
                return ThumbRating.fromBundle(bundle);
            case 28:
                return Timeline.fromBundle(bundle);
            default:
                return Timeline.Period.fromBundle(bundle);
        }
    }

    @Override // androidx.media3.common.DebugViewProvider
    public final SurfaceView getDebugPreviewSurfaceView(int i, int i2) {
        // Both ints go straight to DebugSurfaceFactory.create; type plays no part.
        return DebugSurfaceFactory.create(i, i2);
    }

    /**
     * Every instance fires onRenderedFirstFrame whatever its type, and obj must be a
     * Player.Listener.
     */
    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((Player.Listener) obj).onRenderedFirstFrame();
    }
}
