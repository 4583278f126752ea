/*
 * Parses one downloaded feed, RSS 2.0, RSS 1.0 (RDF) or Atom, into RssItems for its FeedSource.
 * Each <item> or <entry> fills an RssItemBuilder: the title and the description come out of
 * stripHtml, the link is the element text (RSS) or the href of the alternate link (Atom), and the
 * date is the first of pubDate, published, updated or dc:date that one of DATE_FORMATS reads. The
 * image is, in this order, a media:content, media:thumbnail or image enclosure that is not a
 * tracker, the image extractImageUrl picks from the description HTML, or the widest large image of
 * content:encoded. Entries without a title or a link are skipped, and every item carries the
 * source's name, category and language. A malformed document ends parsing with a log line, and the
 * items read up to then are returned.
 */
package unnamed

import android.util.Log
import android.util.Xml
import com.app.chromux.news.model.FeedSource
import com.app.chromux.news.model.RssItem
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.xmlpull.v1.XmlPullParser

fun RssParseLambda(feedSource: FeedSource, xml: String, utils: RssParserUtils): List<RssItem> {
    val items = mutableListOf<RssItem>()
    try {
        val parser = Xml.newPullParser()
        // Namespaces stay unprocessed, so prefixed names such as media:content arrive as written.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(StringReader(xml.trimStart()))

        var builder: RssItemBuilder? = null
        var descriptionHtml = ""
        var contentHtml = ""
        var mediaUrl = ""
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            val name = parser.name?.lowercase(Locale.ROOT)
            if (eventType == XmlPullParser.START_TAG) {
                val current = builder
                if (name == "item" || name == "entry") {
                    builder = RssItemBuilder()
                    descriptionHtml = ""
                    contentHtml = ""
                    mediaUrl = ""
                } else if (current != null) {
                    when (name) {
                        "title" -> current.title = utils.stripHtml(readElementText(parser))
                        "link" -> {
                            val href = parser.getAttributeValue(null, "href")
                            if (href != null) {
                                // Atom: the alternate link (or one without rel) is the article.
                                val rel = parser.getAttributeValue(null, "rel")
                                if (rel == null || rel == "alternate") current.link = href.trim()
                            } else {
                                val text = readElementText(parser).trim()
                                if (text.isNotEmpty()) current.link = text
                            }
                        }
                        "description", "summary" -> descriptionHtml = readElementText(parser)
                        "content:encoded", "content" -> contentHtml = readElementText(parser)
                        "pubdate", "published", "updated", "dc:date" -> {
                            val text = readElementText(parser)
                            if (current.publishDate == 0L) current.publishDate = parseFeedDate(text, utils)
                        }
                        "media:content", "media:thumbnail", "enclosure" -> {
                            val url = parser.getAttributeValue(null, "url")
                            val type = parser.getAttributeValue(null, "type")
                            val isImage = type == null || type.startsWith("image")
                            if (mediaUrl.isEmpty() && isImage && !url.isNullOrBlank() &&
                                UrlMatchFunction.nonBlockedFilter(url.trim()) == true
                            ) {
                                mediaUrl = url.trim()
                            }
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG && (name == "item" || name == "entry")) {
                val done = builder
                builder = null
                if (done != null) {
                    done.description = utils.stripHtml(descriptionHtml.ifBlank { contentHtml })
                    done.imageUrl = mediaUrl
                        .ifEmpty { utils.extractImageUrl(descriptionHtml) }
                        .ifEmpty { pickContentImage(contentHtml) }
                    if (done.title.isNotBlank() && done.link.isNotBlank()) {
                        items.add(
                            done.toRssItem(feedSource.category, feedSource.language)
                                .copy(source = feedSource.name)
                        )
                    }
                }
            }
            eventType = parser.next()
        }
    } catch (e: Exception) {
        Log.e("RssParser", "${feedSource.name} parse failed: ${e.message}")
    }
    return items
}

/**
 * Reads all text inside the current element, including the text of nested elements (Atom xhtml
 * content), and leaves the parser on its end tag. CDATA arrives as text.
 */
private fun readElementText(parser: XmlPullParser): String {
    val sb = StringBuilder()
    var depth = 1
    while (depth > 0) {
        when (parser.next()) {
            XmlPullParser.START_TAG -> depth++
            XmlPullParser.END_TAG -> depth--
            XmlPullParser.TEXT -> sb.append(parser.text)
            XmlPullParser.END_DOCUMENT -> return sb.toString()
        }
    }
    return sb.toString()
}

/**
 * Tries each of the parser utilities' date patterns in English; a pattern with a literal Z reads
 * the time as UTC. Returns 0 when none fits, which RssItemBuilder turns into the current time.
 */
private fun parseFeedDate(text: String, utils: RssParserUtils): Long {
    val value = text.trim()
    if (value.isEmpty()) return 0L
    for (pattern in utils.DATE_FORMATS) {
        try {
            val format = SimpleDateFormat(pattern, Locale.ENGLISH)
            if (pattern.contains("'Z'")) format.timeZone = TimeZone.getTimeZone("UTC")
            val date = format.parse(value)
            if (date != null) return date.time
        } catch (_: Exception) {
        }
    }
    return 0L
}

/**
 * Picks an article image from full content HTML: the widest image wider than 200 that is not
 * blocked, else the first src that looks like an image and is not blocked. Returns "" otherwise.
 */
private fun pickContentImage(html: String): String {
    if (html.isEmpty()) return ""
    val sizeRegex = Regex(
        "<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*width\\s*=\\s*[\"']?(\\d+)",
        RegexOption.IGNORE_CASE
    )
    @Suppress("UNCHECKED_CAST")
    val widest = sizeRegex.findAll(html)
        .mapNotNull { UrlMatchFunction.sizeAttribute(it) as Pair<String, Int>? }
        .maxByOrNull { it.second }
    if (widest != null) return widest.first
    val srcRegex = Regex("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
    return srcRegex.findAll(html)
        .map { UrlMatchFunction.groupExtractor(it) as String }
        .firstOrNull { UrlMatchFunction.imageUrlFilter(it) == true }
        ?: ""
}
