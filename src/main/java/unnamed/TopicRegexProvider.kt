/*
 * Builds one alternation regex that matches any tracker keyword or stock-photo marker, passing
 * each keyword through Regex.escape before joining with "|".
 */
package unnamed

class TopicRegexProvider : () -> Regex {
    override fun invoke(): Regex {
        val keywords = RssParserUtils.TRACKER_KEYWORDS + RssParserUtils.STOCK_PHOTO_MARKERS
        val pattern = keywords.joinToString("|") { Regex.escape(it) }
        return Regex(pattern)
    }
}
