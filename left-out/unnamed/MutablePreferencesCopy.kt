/*
 * Copies the map into a new MapPreferences, lets transform edit that copy and returns it, leaving
 * the receiver's map unchanged.
 */
package unnamed

import java.util.Collections

private suspend fun MapPreferences.MutablePreferencesCopy(transform: suspend (MapPreferences) -> Unit): MapPreferences {
    val mutplePreferences = MapPreferences(Collections.unmodifiableMap(this.preferencesMap).toMutableMap(), false)
    transform(mutplePreferences)
    return mutplePreferences
}
