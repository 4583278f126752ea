/*
 * Binds a SavedStateHandle to one lifecycle and one saved-state registry. attach may run only
 * while not already attached. ON_DESTROY detaches the observer and clears the flag, so a later
 * attach is allowed.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.savedstate.SavedStateRegistry
import java.io.Closeable

/**
 * Registers the handle's saved state provider under [key] and observes the lifecycle until it is destroyed.
 */
internal class LifecycleAttachment(
    private val key: String,
    private val handle: SavedStateHandle
) : LifecycleEventObserver, Closeable {
    /**
     * Set by attach and cleared only by ON_DESTROY; the check in attach throws
     * IllegalStateException on a second call in between.
     */
    private var isAttached = false

    fun attach(lifecycle: Lifecycle, registry: SavedStateRegistry) {
        check(!isAttached) { "Already attached to lifecycleOwner" }
        isAttached = true

        lifecycle.addObserver(this)

        val provider = handle.savedStateProvider()

        registry.registerSavedStateProvider(key, provider)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.isAttached = false
            source.lifecycle.removeObserver(this)
        }
    }

    /**
     * Closing does nothing; detaching happens only through the destroy event.
     */
    override fun close() {}
}
