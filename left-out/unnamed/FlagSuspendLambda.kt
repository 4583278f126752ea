/*
 * Freezing happens only after the suspending block returns; a result that is not MapPreferences
 * makes the cast throw.
 */
package unnamed

// Runs the transform, then freezes the resulting preferences
suspend inline fun PreferencesBase.freezeAfter(block: suspend (PreferencesBase) -> PreferencesBase): PreferencesBase {
    return block(this).apply { (this as MapPreferences).frozen.set(true) }
}
