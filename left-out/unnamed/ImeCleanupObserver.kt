/*
 * On activity destroy, uses a shared, lazily built accessor to check whether the input method
 * manager still serves a view that is detached from any window and has pending input.
 */
package unnamed

import android.app.Activity
import android.view.inputmethod.InputMethodManager

class ImeCleanupObserver(val activity: Activity) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: LifecycleEvent) {
        if (event != LifecycleEvent.ON_DESTROY) return
        val imm = activity.getSystemService("input_method") as InputMethodManager
        val accessor = helper.value
        val lock = accessor.servedLock(imm) ?: return
        // The returns inside the lock exit onStateChanged entirely, so a missing or still-attached
        // served view skips the final query.
        val hasPending = synchronized(lock) {
            val servedView = accessor.findServedView(imm) ?: return
            if (servedView.isAttachedToWindow) return
            accessor.hasPendingInput(imm)
        }
        if (hasPending) {
            // queried only for its side effect on the manager
            imm.isActive
        }
    }

    companion object {
        val helper: Lazy<InputMethodAccessor> = lazy(AccessorInitializer.INSTANCE)
    }
}
