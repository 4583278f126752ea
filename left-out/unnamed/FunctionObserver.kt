/*
 * Wraps a one-argument function as an observer whose equality and hash come from that function, so
 * two wrappers around the same function compare equal. Every branch on kind does the same thing,
 * so kind does not change behaviour.
 */
package unnamed

import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val kind: Int, private val function: (Any?) -> Unit) : Observable<Any?>, FunctionAdapter {
    override val functionDelegate: Function<*>
        get() = function

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> function(value)
            else -> function(value)
        }
    }

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            // The comparison uses the other object's functionDelegate, so it can match any
            // Observable that also implements FunctionAdapter, not only this class.
            0 -> other is Observable<*> && other is FunctionAdapter && function == other.functionDelegate
            else -> other is Observable<*> && other is FunctionAdapter && function == other.functionDelegate
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            0 -> function.hashCode()
            else -> function.hashCode()
        }
    }
}
