/*
 * Picks how to get artwork from media metadata and starts loading it through the given
 * BitmapLoader.
 */
package unnamed;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.BitmapLoader;

public abstract class MediaArtwork {

  public static BitmapFuture loadArtwork(
      BitmapLoader bitmapLoader, MediaMetadata mediaMetadata) {
    BitmapFuture bitmapFuture = null;
    // Embedded bytes win over a URI when both are set; when neither is set, no load starts and
    // null is returned.
    if (mediaMetadata.artworkData != null) {
      bitmapFuture = bitmapLoader.decodeBitmap(mediaMetadata.artworkData);
    } else if (mediaMetadata.artworkUri != null) {
      bitmapFuture = bitmapLoader.loadBitmap(mediaMetadata.artworkUri);
    }
    return bitmapFuture;
  }
}
