/*
 * Saves and restores saved-state handles under one registry key. restoreIfNeeded merges the
 * earlier bundle with the registry's once. a() copies that bundle, overlays each handle's current
 * non-empty state, then clears isRestored so that the next restoreIfNeeded reads the registry
 * again.
 */
package unnamed

import android.os.Bundle

class SavedStateHandlesSaver(
        savedStateRegistry: hJ,
        viewModelStoreOwner: XS
) : gJ {

    private var isRestored: Boolean = false
    private val mRegistry: hJ = savedStateRegistry

    private var mRestoredState: Bundle? = null
    /**
     * Built from viewModelStoreOwner on first access, so restoreIfNeeded or a() creates it.
     */
    private val mHandlesProvider: Lazy<Any?> = lazy(DeferredActionLambda(viewModelStoreOwner, 2))

    fun restoreIfNeeded() {
        if (isRestored) return
        val restoredState = mRegistry.a("androidx.lifecycle.internal.SavedStateHandlesProvider")
        val newRestoredState = Bundle()
        // Registry entries are put after the previous ones, so they win for keys present in both.
        val previousState = mRestoredState
        if (previousState != null) {
            newRestoredState.putAll(previousState)
        }
        if (restoredState != null) {
            newRestoredState.putAll(restoredState)
        }
        mRestoredState = newRestoredState
        isRestored = true
        // Creates the holder of the handles
        val handlesProvider = mHandlesProvider.value as eJ
    }

    override fun a(): Bundle {
        val outState = Bundle()
        val restoredState = mRestoredState
        if (restoredState != null) {
            outState.putAll(restoredState)
        }
        for ((key, value) in (mHandlesProvider.value as eJ).b) {
            val savedState = (value as aJ).e.a()
            if (savedState != Bundle.EMPTY) {
                // Stops sending keys with empty values
                outState.putBundle(
                        key as String,
                        savedState
                )
            }
        }
        isRestored = false
        return outState
    }
}
