/*
 * Pairs a preset name with its array of band levels.
 */
package unnamed

data class CustomPreset(
    val name: String,
    val bandLevels: IntArray
)
