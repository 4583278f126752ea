/*
 * Adapts ActionAdapter to a no-argument function; kind 1 runs secondaryAction, and 0 or any other
 * value runs primaryAction.
 */
package unnamed

/**
 * Invokes one of the ActionAdapter's actions, chosen by kind.
 */
class ActionDispatchLambda(val adapter: ActionAdapter, val kind: Int) : Function0<Unit> {
    override operator fun invoke() {
        when (kind) {
            0 -> adapter.primaryAction()
            1 -> adapter.secondaryAction()
            else -> adapter.primaryAction()
        }
    }
}
