/*
 * Runs one deferred callback chosen by kind, with target, index and argument cast to the types
 * that kind expects. Kinds 0 and 1 deliver activity results through a ComponentResultRegistry,
 * kinds 2 and 3 forward to media listener helpers, and kind 4 and any other value hand index and
 * argument to a Notifier. A target or argument of the wrong type for its kind fails with
 * ClassCastException when run is called.
 */
package unnamed

import android.content.Intent
import android.content.IntentSender

import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.drm.DrmSessionEventListener

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Runs one of several deferred actions; [kind] selects which one.
 */
class EventDispatchTask(
    val target: Any,
    val index: Int,
    val kind: Int,
    val argument: Any?,
) : Runnable {

    /**
     * Builds the kind 3 task, with the dispatcher as target and the listener as argument, so run
     * forwards both with index to EventDispatcher.c.
     */
    constructor(
        dispatcher: DrmSessionEventListener.EventDispatcher,
        listener: DrmSessionEventListener,
        index: Int,
    ) : this(dispatcher, index, 3, listener)

    override fun run() {
        when (kind) {
            // Index is a request code. If it maps to a key with no live callback, the parsed value
            // is kept in parsedPendingResults for later. Otherwise it is delivered only if the key
            // was still marked as launched.
            0 -> {
                val f = target as ComponentResultRegistry
                val r = argument as ActivityResult2

                val value = r.value

                val rc = f.requestCodeToKey[index]
                if (rc != null) {
                    val p = f.keyToCallback[rc]
                    val c = p?.callback
                    if (c == null) {
                        f.pendingResults.remove(rc)
                        f.parsedPendingResults[rc] = value
                    } else {
                        // Removing the key first means a second result for the same launch is
                        // dropped instead of being delivered twice.
                        if (f.launchedKeys.remove(rc)) {
                            c.onResult(value)
                        }
                    }
                }
            }
            1 -> {
                val f = target as ComponentResultRegistry
                val e = argument as IntentSender.SendIntentException
                // Reports the send failure as a result with code 0 and an intent that carries the
                // exception as an extra.
                f.dispatchResult(
                    index,
                    0,
                    Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e)
                )
            }
            2 -> {
                ListenerSet.a(target as CopyOnWriteArraySet<*>, index, argument as ListenerSet.Event<*>)
            }
            3 -> {
                DrmSessionEventListener.EventDispatcher.c(
                    target as DrmSessionEventListener.EventDispatcher,
                    argument as DrmSessionEventListener,
                    index
                )
            }
            4 -> {
                (target as ListenerHolder).notifier.dispatch(index, argument)
            }
            else -> {
                (target as Notifier).dispatch(index, argument)
            }
        }
    }
}
