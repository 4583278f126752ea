/*
 * The binder VideoPlayerService returns from onBind. A bound client (the player and equalizer
 * screens) casts the IBinder it receives to LocalBinder and reaches the running service through
 * service.
 */
package unnamed

import android.os.Binder
import com.app.chromux.VideoPlayerService

class LocalBinder(val service: VideoPlayerService) : Binder()
