/*
 * Observes the owner's lifecycle once its registry state is at least INITIALIZED; otherwise
 * cancels the calling coroutine's job.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

fun CoroutineScope.startLifecycleBinding(owner: LifecycleBoundScope) {
        if ((owner.lifecycle as LifecycleRegistry).state >= LifecycleState.INITIALIZED) {
            owner.lifecycle.addObserver(owner)
        } else {
            // Lifecycle is below INITIALIZED: cancel the job of this coroutine instead of observing
            coroutineContext.cancel()
        }
    }
