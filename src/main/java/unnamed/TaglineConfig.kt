/*
 * Immutable holder for tagline text, font family, style code and hex color.
 */
package unnamed

data class TaglineConfig(
    val text: String,
    val fontFamily: String,
    val textStyle: Int,
    val colorHex: String
)
