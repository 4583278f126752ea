/*
 * What a media session exposes to its callers: the current playback state, a readable and settable
 * RemoteUserInfo, and the SessionCore behind it.
 */
package unnamed;

import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaSessionManager;

public interface MediaSessionController {
    PlaybackStateCompat getPlaybackState();
    MediaSessionManager.RemoteUserInfo getCurrentUser();
    void setCurrentUser(MediaSessionManager.RemoteUserInfo remoteUserInfo);
    SessionCore getSessionImpl();
}
