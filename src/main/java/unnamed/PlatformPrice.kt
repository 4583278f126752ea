/*
 * Holds a platform name paired with its price as an integer.
 */
package unnamed

data class PlatformPrice(val name: String, val priceInt: Int)
