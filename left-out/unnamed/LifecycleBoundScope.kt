/*
 * A coroutine scope whose context is cancelled once its lifecycle is destroyed, either already at
 * construction or on a later state change.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class LifecycleBoundScope(
    private val lifecycle: Lifecycle,
    override val coroutineContext: CoroutineContext,
) : LifecycleEventObserver, CoroutineScope {

    init {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            coroutineContext.cancel()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Unregisters before cancelling, so no further events reach a scope that is already
        // cancelled.
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}
