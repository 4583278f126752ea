/*
 * Immutable value for one news entry; imageUrl and videoId may be null, and altSources lists
 * further sources.
 */
package unnamed

data class NewsItem(
    val id: String,
    val title: String,
    val description: String,
    val url: String,
    val imageUrl: String?,
    val category: String,
    val publishedAt: Long,
    val source: String,
    val videoId: String?,
    val trendingLevel: Int,
    val altSources: List<String>
)
