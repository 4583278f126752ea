/*
 * Drains a channel into a handler a set number of times. The counter must start positive. Each
 * pass checks the scope is still active, receives one element, passes it to the function, and
 * stops when the counter reaches zero.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive

class OnSubscribe1(
    val source: MediaHistoryDaoImpl
) {

    suspend fun run() {
        check((source.cache as AtomicInteger).get() > 0)
        while (true) {
            (source.target as CoroutineScope).ensureActive()
            (source.context as suspend (Any?) -> Unit)((source.menus as Channel<*>).receive())
            // The counter is shared through source, so the loop stops after exactly the remaining
            // count of received elements.
            if ((source.cache as AtomicInteger).decrementAndGet() == 0) break
        }
    }
}
