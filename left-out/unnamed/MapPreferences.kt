/*
 * Keeps preference values in a map keyed by NameKey, with an atomic frozen flag fixed at
 * construction that makes every put throw IllegalStateException when it is true. A null value
 * removes the key, a set is stored as an unmodifiable copy, and any other value is stored as
 * given. Equality and hash use only the map contents and ignore frozen. The primary constructor
 * keeps the caller's map itself, so changes made through either side are shared.
 */
package unnamed

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

internal class MapPreferences(
    private val preferencesMap: MutableMap<NameKey, Any?>,
    isFrozen: Boolean
) : PreferencesBase() {

    private val frozen = AtomicBoolean(isFrozen)

    constructor(isFrozen: Boolean) : this(mutableMapOf<NameKey, Any?>(), isFrozen)

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the value is
     * used, not here.
     */
    override fun <T> get(key: NameKey): T? =
        @Suppress("UNCHECKED_CAST")
        preferencesMap[key] as T?

    fun checkNotFrozen() {
        check(!frozen.get()) { "Do mutate preferences once returned to DataStore." }
    }

    fun <T> put(key: NameKey, value: T?) {
        checkNotFrozen()
        when (value) {
            null -> {
                checkNotFrozen()
                preferencesMap.remove(key)
            }
            is Set<*> -> {
                val copiedSet = Collections.unmodifiableSet(value.toSet())
                preferencesMap[key] = copiedSet
            }
            else -> {
                preferencesMap[key] = value
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is MapPreferences && preferencesMap == other.preferencesMap
    }

    override fun hashCode(): Int {
        return preferencesMap.hashCode()
    }

    override fun toString(): String {
        return preferencesMap.entries
            .joinToString(separator = ",\n", prefix = "{\n", postfix = "\n}") { entry ->
                "${entry.key}: ${entry.value}"
            }
    }
}
