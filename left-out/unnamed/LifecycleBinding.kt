/*
 * Follows lifecycle events against targetState. The event that reaches the state (ON_CREATE,
 * ON_START or ON_RESUME) adds the observer to dispatcher.b and runs dispatcher.a. The matching
 * downward event removes the observer and runs dispatcher.a again. ON_DESTROY passes the observer
 * to dispatcher.d. Any other targetState has no activating event.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Registers the observer while the lifecycle is at [targetState] or above and unregisters it below. */
internal class LifecycleBinding(
  private val dispatcher: Yy,
  private val targetState: Lifecycle.State,
  private val observer: LifecycleListener,
) : LifecycleEventObserver {
  override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
    val activeEvent = when (targetState) {
      Lifecycle.State.CREATED -> Lifecycle.Event.ON_CREATE
      Lifecycle.State.STARTED -> Lifecycle.Event.ON_START
      Lifecycle.State.RESUMED -> Lifecycle.Event.ON_RESUME
      else -> null
    }

    val invalidateCallback: Runnable = dispatcher.a
    val observers = dispatcher.b
    if (event == activeEvent) {
      observers.add(observer)
      invalidateCallback.run()
    } else if (event == Lifecycle.Event.ON_DESTROY) {
      dispatcher.d(observer)
    } else if (event == Lifecycle.Event.downFrom(targetState)) {
      observers.remove(observer)
      invalidateCallback.run()
    }
  }
}
