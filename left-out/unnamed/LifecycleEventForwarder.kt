/*
 * Adapts three kinds of objects to LifecycleEventObserver, with mKindAndInfo recording which
 * constructor ran and deciding how onStateChanged handles each event. The default-observer form
 * acts on ON_RESUME and then forwards every event to an optional delegate. The reflective form
 * looks up handler info for the wrapped object's class and invokes the matching handlers. The
 * third form acts only on ON_START: it calls b on the lifecycle with itself, then onStarted on the
 * holder.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper

// Handles lifecycle events in the way chosen by the constructor that built it.
class LifecycleEventForwarder : LifecycleEventObserver {

    private val mKindAndInfo: Int
    private val mWrapped: Any
    /**
     * Its type depends on the kind: an optional LifecycleEventObserver, the registry's
     * ReflectiveInfo, or an ActiveStateHolder.
     */
    private val mDelegate: Any?
    constructor(defaultLifecycleObserver: ResumeObserver, delegate: LifecycleEventObserver?) {
        mKindAndInfo = FORWARD_DEFAULT_OBSERVER
        mWrapped = defaultLifecycleObserver
        mDelegate = delegate
    }

    constructor(wrapped: Any) {
        mKindAndInfo = FORWARD_CALL_ON_LIFECYCLE
        mWrapped = wrapped
        mDelegate = ReflectiveRegistry.instance.getInfo(mWrapped.javaClass)
    }

    constructor(lifecycle: Lifecycle, delegate: ActiveStateHolder) {
        mKindAndInfo = FORWARD_BOTH
        mWrapped = lifecycle
        mDelegate = delegate
    }

    override fun onStateChanged(source: LifecycleOwner, event: LifecycleEvent) {
        if (mKindAndInfo == FORWARD_DEFAULT_OBSERVER) {
            if (event === LifecycleEvent.ON_RESUME) {
                val observer = mWrapped as ResumeObserver
                // On API 28 and above the main-looper handler comes from HandlerFactory.create;
                // older versions build a plain Handler.
                val handler = if (Build.VERSION.SDK_INT >= 28) HandlerFactory.create(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // EmojiInitRunnable(0) runs on the main thread after 500 ms.
                handler.postDelayed(EmojiInitRunnable(0), LIFECYCLE_INIT_DELAY_MS)
                observer.lifecycle.b(observer)
            } else if (event === LifecycleEvent.ON_ANY) {
                // ON_ANY is rejected in this mode before the delegate sees it.
                throw IllegalArgumentException("ON_ANY must not been send by anybody")
            }
            if (mDelegate != null) {
                (mDelegate as LifecycleEventObserver).onStateChanged(source, event)
            }
            return
        }
        // In FORWARD_BOTH mode, every event other than ON_START is ignored.
        if (mKindAndInfo == FORWARD_CALL_ON_LIFECYCLE) {
            // The !! on the next line throws if the registry returned no info for the wrapped
            // class.
            val info = mDelegate as ReflectiveInfo?
            val handlers = info!!.mHandlerToEvent
            ReflectiveInfo.invokeCallbacks(handlers[event], source, event, mWrapped)
            // For every event, the ON_ANY handlers run after that event's own handlers.
            ReflectiveInfo.invokeCallbacks(handlers[LifecycleEvent.ON_ANY], source, event, mWrapped)
        } else if (mKindAndInfo == FORWARD_BOTH && event === LifecycleEvent.ON_START) {
            (mWrapped as Lifecycle).b(this)
            (mDelegate as ActiveStateHolder).onStarted()
        }
    }

    companion object {
        private val LIFECYCLE_INIT_DELAY_MS = 500L
        const val FORWARD_DEFAULT_OBSERVER = 0
        const val FORWARD_CALL_ON_LIFECYCLE = 2
        const val FORWARD_BOTH = 1
    }
}
