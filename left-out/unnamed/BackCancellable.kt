/*
 * Removes a back callback from its dispatcher, cancelling it first if it is the one in progress.
 */
package unnamed

class BackCancellable(
    @JvmField val dispatcher: ActionTarget,
    @JvmField val onBackPressedCallback: BackCallbackBase
) : CancelHandle {

    override fun cancel() {
        dispatcher.callbacks.remove(onBackPressedCallback)
        // Cancels an in-progress gesture owned by this callback and clears it.
        if (dispatcher.inProgressCallback == onBackPressedCallback) {
            onBackPressedCallback.handleOnBackCancelled()
            dispatcher.inProgressCallback = null
        }
        onBackPressedCallback.removeCancellable(this)
        // Fires once, then is cleared so a repeat cancel skips it.
        onBackPressedCallback.enabledChangedCallback?.invoke()
        onBackPressedCallback.enabledChangedCallback = null
    }
}
