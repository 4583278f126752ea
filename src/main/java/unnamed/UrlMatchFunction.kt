/*
 * Packs five URL-matching callbacks into one Function1, where the mode fixed at construction picks
 * what invoke dispatches to. Modes 0 and 2 return the first regex capture group. Modes 1 and 3
 * return a Boolean filter result. Any other mode returns a URL and width pair, or null.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class UrlMatchFunction(private val mode: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    companion object {
        val groupExtractor = UrlMatchFunction(0)
        val imageUrlFilter = UrlMatchFunction(1)
        val groupExtractorAlt = UrlMatchFunction(2)
        val nonBlockedFilter = UrlMatchFunction(3)
        val sizeAttribute = UrlMatchFunction(4)
    }

    fun matchesFilter(url: String): Boolean {
        @Suppress("KotlinConstantConditions")
        return when (mode) {
            // Accepts URLs that are not blocked and look like images
            1 -> {
                val lower = url.lowercase()
                // Mode 1 needs two things: RssParserUtils.isBlocked must be false, and the URL must
                // have an image extension or path fragment. The check runs on a lowercased copy,
                // so ".PNG" matches.
                !RssParserUtils.isBlocked(url) && (
                    lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") ||
                            lower.endsWith(".webp") || lower.endsWith(".svg") || lower.contains("/image") ||
                            lower.contains("/photo") || lower.contains("/media") || lower.contains("cdn") ||
                            lower.contains("img") || lower.contains("thumb")
                )
            }
            else -> !RssParserUtils.isBlocked(url)
        }
    }

    fun extractGroup(result: MatchResult): String {
        return result.groupValues[1]
    }

    private fun extractSize(result: MatchResult): Pair<String, Int>? {
        val imageUrl = result.groupValues[1]
        // A non-numeric width becomes 0, so "auto" yields null, while "300" yields the pair
        // because 300 > 200.
        val width = result.groupValues[2].toIntOrNull() ?: 0
        return if (width > 200 && !RssParserUtils.isBlocked(imageUrl)) {
            imageUrl to width
        } else null
    }

    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> extractGroup(p1 as MatchResult)
            1 -> matchesFilter(p1 as String)
            2 -> extractGroup(p1 as MatchResult)
            3 -> matchesFilter(p1 as String)
            else -> extractSize(p1 as MatchResult)
        }
    }
}
