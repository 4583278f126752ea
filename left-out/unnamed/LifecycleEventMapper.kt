/*
 * Maps a LifecycleState, by its ordinal, to a LifecycleEvent for moving down or up, and returns
 * null for states that have no such event.
 */
package unnamed

object LifecycleEventMapper {
    // Both mappings match on the state's declaration position.
    @JvmStatic
    fun downwardTo(state: LifecycleState): LifecycleEvent? = when (state.ordinal) {
        // For example, ordinal 3 gives ON_STOP here and ON_RESUME in upTo; reordering
        // LifecycleState changes every result.
        2 -> LifecycleEvent.ON_DESTROY
        3 -> LifecycleEvent.ON_STOP
        4 -> LifecycleEvent.ON_PAUSE
        else -> null
    }

    @JvmStatic
    fun upTo(state: LifecycleState): LifecycleEvent? = when (state.ordinal) {
        1 -> LifecycleEvent.ON_CREATE
        2 -> LifecycleEvent.ON_START
        3 -> LifecycleEvent.ON_RESUME
        else -> null
    }
}
