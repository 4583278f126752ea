/*
 * One All Sites tile: the site's name, its URL, and an icon link (empty when the tile uses the
 * cached or fetched favicon).
 */
package unnamed

data class SiteItem(
    val name: String,
    val url: String,
    val icon: String
)
