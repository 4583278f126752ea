/*
 * Binds EqualizerActivity to its player service. On connect, it stores the service, marks the
 * activity bound and initialises the equalizer and 8D control. If initialising left
 * equalizerHelper null, it shows a toast and finishes the activity. On disconnect, it clears both
 * fields.
 */
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.Toast
import com.app.chromux.EqualizerActivity

class EqualizerServiceConnection(@JvmField val activity: EqualizerActivity) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val localBinder = binder as LocalBinder
        activity.playerService = localBinder.service
        activity.isBound = true

        activity.initializeEqualizer()
        activity.setup8DControl()

        // This check must follow initializeEqualizer, because that call is what may set
        // equalizerHelper.
        if (activity.equalizerHelper != null) {
            activity.setupUI()
        } else {
            Toast.makeText(activity, "Please play music first", Toast.LENGTH_SHORT)
                .show()
            activity.finish()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        activity.playerService = null
        activity.isBound = false
    }
}
