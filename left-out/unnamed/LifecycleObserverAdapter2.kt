/*
 * Maps lifecycle events to one of three reactions chosen by kind, casting target to the type that
 * reaction needs.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle observer whose reaction to events is selected by [kind].
 */
class LifecycleObserverAdapter2(val target: Any, val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        // Kinds 0 and 1 need target to be a ComponentActivity, and any other value needs an
        // ActiveStateHolder; a mismatch throws ClassCastException.
        when (kind) {
            0 -> {
                val activity = target as ComponentActivity
                if (event == Lifecycle.Event.ON_STOP) activity.window?.peekDecorView()?.cancelPendingInputEvents()
            }
            1 -> {
                val activity = target as ComponentActivity
                ComponentActivity.b(activity, owner, event)
            }
            else -> {
                val holder = target as ActiveStateHolder
                // Other events leave active unchanged, so it tracks started versus stopped.
                if (event == Lifecycle.Event.ON_START) holder.active = true
                else if (event == Lifecycle.Event.ON_STOP) holder.active = false
            }
        }
    }
}
