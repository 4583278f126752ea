/*
 * Ranks lifecycle states by declaration order, DESTROYED lowest, RESUMED highest.
 */
package unnamed

enum class LifecycleState
{
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

    fun isAtLeast(state: LifecycleState) = compareTo(state) >= 0
}
