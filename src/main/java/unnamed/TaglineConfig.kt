/*
 * Immutable holder for a tagline's style code, text, font family and hex color, in the order
 * SplashActivity's list gives them.
 */
package unnamed

data class TaglineConfig(
    val textStyle: Int,
    val text: String,
    val fontFamily: String,
    val colorHex: String
)
