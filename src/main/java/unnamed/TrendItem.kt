/*
 * Holds one trend entry: a title, traffic text, and an optional news headline and link.
 */
package unnamed

data class TrendItem(
    val title: String,
    val traffic: String,
    val newsTitle: String?,
    val newsUrl: String?
)
