/*
 * Forwards back-gesture events to the target's callbacks: source 0 starts a gesture, and any other
 * source reports its progress.
 */
package unnamed

class BackProgressForwarder(
    private val mTarget: ActionTarget,
    private val mSource: Int,
) : (BackEventData) -> Unit {
    override fun invoke(p1: BackEventData) {
        when (mSource) {
            0 -> {
                // The last enabled callback wins: with [A on, B off, C on], C is chosen, and with
                // none enabled nothing is called.
                val callback = mTarget.callbacks
                    .lastOrNull { it.isEnabled }

                // A gesture that is still active is cancelled before the new one replaces it.
                if (mTarget.activeCallback != null) {
                    mTarget.onBackCancelled()
                }
                mTarget.activeCallback = callback
                callback?.handleOnBackStarted(p1)
            }
            else -> {
                // Progress goes to the callback that started the gesture, falling back to the last
                // enabled one.
                val callback = mTarget.activeCallback ?: mTarget.callbacks
                    .lastOrNull { it.isEnabled }
                callback?.handleOnBackProgressed(p1)
            }
        }
    }
}
