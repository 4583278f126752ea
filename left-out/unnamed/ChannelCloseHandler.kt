/*
 * Close handler that calls onClose first, then closes the held channel with the same cause, and
 * finally drains every element still buffered into onUndeliveredElement with that cause, stopping
 * when tryReceive yields no element.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlin.jvm.functions.Function2

class ChannelCloseHandler<E>(
    private val onClose: (Throwable?) -> Unit,
    private val channelHolder: MediaHistoryDaoImpl,
    private val onUndeliveredElement: Function2<E, Throwable?, Unit>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        onClose(cause)
        (channelHolder.menus as Channel<E>).close(cause)
        // Hand every element still buffered in the closed channel to the undelivered-element callback
        while (true) {
            val nextResult = (channelHolder.menus as Channel<E>).tryReceive()
            val element = nextResult.getOrNull()
            if (element != null) {
                onUndeliveredElement(element, cause)
            } else {
                return
            }
        }
    }
}
