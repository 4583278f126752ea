/*
 * Coroutine scope over a supplied context whose close cancels that context's Job, so a use block
 * cancels its coroutines.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class CoroutineScopeHolder(override val coroutineContext: CoroutineContext) : CoroutineScope,
    AutoCloseable {
    override fun close() {
        coroutineContext.cancel()
    }
}
