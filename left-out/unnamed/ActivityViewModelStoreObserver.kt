package unnamed

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Sets up the activity's view model store on the first lifecycle event, then stops observing.
 */
class ActivityViewModelStoreObserver(private val activity: ComponentActivity) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        activity.ensureViewModelStore()
        // The observer removes itself on the first event it receives, so ensureViewModelStore runs
        // only once per activity.
        activity.lifecycle.removeObserver(this)
    }
}
