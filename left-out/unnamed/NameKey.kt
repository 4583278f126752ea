/*
 * Wraps a string key whose toString yields the bare value.
 */
package unnamed

data class NameKey(val value: String) {
    override fun toString(): String = value
}
