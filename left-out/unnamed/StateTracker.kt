/*
 * Applies a lifecycle event, notifying the observer with state capped at the target, then setting
 * the target.
 */
package unnamed

class StateTracker {
    lateinit var state: LifecycleState
    lateinit var observer: StateObserver
    fun handleEvent(source: LifecycleHost?, event: LifecycleEventKind) {
        val next = event.targetState()
        state = minOf(state, next)
        observer.onStateChanged(source!!, event)
        state = next
    }
}
