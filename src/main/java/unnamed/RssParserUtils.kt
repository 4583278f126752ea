/*
 * Cleans RSS text and picks one image per article. stripHtml flattens markup into plain text.
 * extractImageUrl scans description HTML in three passes: first the widest image that declares a
 * width, then the first absolute URL that matches no tracker or stock-photo pattern, then any URL
 * that matches neither pattern. removeRepeatedImages then clears images shared across a batch,
 * while isSameUrl and normalizeUrl compare and rewrite links. The only state is fixed lists plus
 * one regex of both lists, built lazily by TopicRegexProvider, which isBlocked matches against.
 */
package unnamed

import android.util.Log
import com.app.chromux.news.model.RssItem
import java.util.Locale

object RssParserUtils {

    /**
     * Date patterns covering RFC 822 style with numeric or named zones, ISO 8601 style, and plain
     * space-separated timestamps.
     */
    internal val DATE_FORMATS = arrayOf(
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd HH:mm:ss",
        "dd MMM yyyy HH:mm:ss Z"
    )

    /**
     * Tags are removed before entities are decoded, so an encoded tag survives as literal text.
     * For example, "<p>A&amp;B\n  C</p>" becomes "A&B C" once whitespace runs collapse to single
     * spaces and the ends are trimmed.
     */
    fun stripHtml(text: String): String {
        return text.replace(Regex("<[^>]*>"), "")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Each entry is matched as a plain substring of the lowercased URL. Short entries such as
     * "stats", "button" or "overlay" therefore reject any URL containing them anywhere, including
     * in ordinary path words.
     */
    internal val TRACKER_KEYWORDS = listOf(
        "1x1", "pixel", "tracker", "beacon", "stats", "spacer", "feedburner",
        "doubleclick", "count.gif", "wp-smiley", "analytics", "clk-overlay",
        "impression", "counter", "/logo/", "/logos/", "logo.png", "logo.jpg",
        "logo.svg", "logo.webp", "logo.gif", "logo-", "-logo.", "_logo.",
        "-logo-", "_logo_", "site-logo", "channel-logo", "brand-logo",
        "header-logo", "publisher-logo", "network-logo", "channel-image",
        "channel_image", "masthead", "station-logo", "news-logo", "source-logo",
        "brand-image", "logo_light", "logo_dark", "logo_white", "logo_black",
        "logowhite", "logoblack", "logodark", "logolight", "logo-white",
        "logo-dark", "logo-header", "logo-footer", "site_logo", "header_logo",
        "footer_logo", "company-logo", "newspaper-logo", "outlet-logo",
        "media-logo", "source-icon", "channel-icon", "network-icon",
        "favicon", "/icon/", "/icons/", "site-icon", "app-icon",
        "apple-touch-icon", "shortcut-icon", "touch-icon",
        "gravatar", "avatar", "profile-pic", "author-image",
        "author-avatar", "reporter-", "journalist-",
        "50x50", "100x100", "48x48", "32x32", "16x16", "24x24",
        "64x64", "75x75", "80x80", "90x90", "120x120", "40x40",
        "20x20", "36x36", "badge", "widget", "button",
        "share-icon", "social-icon", "fb-share", "tw-share", "whatsapp-share",
        "googlesyndication", "amazon-adsystem", "adservice", "adsense",
        "outbrain", "taboola", "mgid", "criteo", "pubmatic",
        "/wp-content/themes/", "/sites/default/files/logo",
        "wp-includes/images", "rss-image", "feed-image", "feed-icon",
        "watermark", "overlay", "stamp",
        "play-badge", "app-badge", "download-badge", "playstore",
        "default-featured-image", "default-thumbnail", "no-image",
        "placeholder-image", "default_image", "noimage", "no-photo",
        "bl-default-featured"
    )

    // ============================================================
    // STOCK PHOTO MARKERS — known stock/template photo URL patterns
    // that are NOT real article images.
    // ============================================================
    internal val STOCK_PHOTO_MARKERS = listOf(
        "photo/47529300.cms",
        "photo/47529",
        "msid-47529",
        "photo/52678640.cms",
        "navbharattimes.indiatimes.com/photo/",
        "etimg.com/photo/msid-",
        "economictimes.indiatimes.com/photo/",
        "zoomtventertainment.com/photo/",
        // NDTV stock images
        "drop.ndtv.com/homepage/images/",
        "cdn.ndtv.com/common/images/",
        // Gadgets360 logo images
        "gadgets360.com/logo",
        "gadgets360cdn.akamaized.net/logo",
        // India Today logo/template images
        "akm-img-a-in.tosshub.com/sites/resources/",
        "akm-img-a-in.tosshub.com/indiatoday/images/logo",
        // Aaj Tak / ABP logo/template images
        "aajtak.in/assets/",
        "abplive.com/assets/",
        "abplive.com/images/logo",
        // Zee News logo/template images
        "zeenews.india.com/hindi/sites/",
        "zeenews.india.com/sites/default/files/logo",
        // Bhaskar images
        "bhaskar.com/db-assets/",
        "bhaskar.com/assets/images/logo",
        "bhaskar.com/images/logo",
        // Jagran images
        "jagran.com/assets/images/logo",
        "jagran.com/images/logo",
        // Amar Ujala images
        "amarujala.com/assets/images/logo",
        "amarujala.com/images/logo",
        // Live Hindustan images
        "livehindustan.com/assets/images/logo",
        "livehindustan.com/images/logo",
        // India TV images
        "indiatv.in/assets/images/logo",
        "indiatv.in/images/logo",
        // News18 images
        "news18.com/assets/images/logo",
        "images.news18.com/static_news18/",
        // TV9 images
        "tv9hindi.com/assets/images/logo",
        // Oneindia images
        "oneindia.com/img/logo",
        "oneindia.com/images/logo",
        // Patrika images
        "patrika.com/assets/",
        "patrika.com/images/logo",
        // Jansatta images
        "jansatta.com/wp-content/themes/",
        // Hindustan Times images
        "hindustantimes.com/res/images/",
        "hindustantimes.com/static/",
        // Indian Express images
        "indianexpress.com/wp-content/themes/",
        // The Hindu images
        "thehindu.com/theme/",
        // BBC
        "bbci.co.uk/ace/standard/",
        // Generic Google profile/proxy images
        "lh3.googleusercontent.com/proxy/",
        "encrypted-tbn"
    )

    /**
     * Built on first access only, by TopicRegexProvider from the two lists above.
     */
    private val TOPIC_REGEXES by lazy(TopicRegexProvider())

    /**
     * True when the lowercased URL contains any tracker keyword or stock-photo marker.
     */
    fun isBlocked(url: String): Boolean = TOPIC_REGEXES.containsMatchIn(url.lowercase(Locale.ROOT))

    /**
     * Returns the chosen src exactly as written, or an empty string when nothing qualifies or
     * scanning throws.
     */
    fun extractImageUrl(htmlDescription: String): String {
        try {
            // Matches only when src comes before width inside the same tag; a tag with width first
            // is left to the later passes. The width group reads leading digits only, so
            // width="640px" counts as 640. This pass does not consult the keyword lists.
            val sizeRegex = Regex(
                "<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*width\\s*=\\s*[\"']?(\\d+)",
                RegexOption.IGNORE_CASE
            )
            // Prefer the widest image that declares a width
            val best = sizeRegex.findAll(htmlDescription)
                .mapNotNull { match ->
                    val url = match.groupValues[1]
                    // toIntOrNull returns null for digit runs too long for Int. Those widths and
                    // zero widths are dropped on the next line.
                    val width = match.groupValues[2].toIntOrNull() ?: 0
                    if (width > 0) url to width else null
                }
                .toList()
                .maxByOrNull { it.second }
                ?.first
            // best is null when no sized tag had a positive width. Among equal maxima the earliest
            // tag wins: widths 300, 600, 600 select the first 600.
            if (best != null) return best

            // Matches every img with a quoted src, in document order, whether or not a width is
            // present.
            val srcRegex = Regex(
                "<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']",
                RegexOption.IGNORE_CASE
            )

            val candidates = srcRegex.findAll(htmlDescription)
                .map { it.groupValues[1] }
                .filter { url ->
                    val lowerUrl = url.lowercase(Locale.ROOT)
                    // Lowercasing before the check makes both keyword lists match regardless of
                    // case.
                    val isTracker = TRACKER_KEYWORDS.any { keyword -> lowerUrl.contains(keyword) }
                    val isStockPhoto = STOCK_PHOTO_MARKERS.any { marker -> lowerUrl.contains(marker) }
                    // Only absolute or protocol-relative URLs pass here. For example,
                    // "//host/a.jpg" qualifies, but "/img/a.jpg" must wait for the fallback.
                    !isTracker && !isStockPhoto && (lowerUrl.startsWith("http") || lowerUrl.startsWith("//"))
                }
                .toList()
            if (candidates.isNotEmpty()) {
                return candidates.first()
            }

            // Same filters without the scheme check, so a relative src such as "/img/a.jpg" can
            // still be returned unchanged.
            val fallback = srcRegex.findAll(htmlDescription)
                .map { it.groupValues[1] }
                .filter { url ->
                    val lowerUrl = url.lowercase(Locale.ROOT)
                    val isTracker = TRACKER_KEYWORDS.any { keyword -> lowerUrl.contains(keyword) }
                    val isStockPhoto = STOCK_PHOTO_MARKERS.any { marker -> lowerUrl.contains(marker) }
                    !isTracker && !isStockPhoto
                }
                .firstOrNull()
            if (fallback != null) {
                return fallback
            }
        } catch (e: Exception) {
            // Only the message is logged. The method then falls through to the empty-string
            // result.
            Log.e("RssParser", "Error extracting image URL: ${e.message}")
        }
        return ""
    }

    // ============================================================
    // Trailing slash aur query string hata ke compare hota hai.
    // Regex NAHI — sirf normalized string match.
    // ============================================================
    fun isSameUrl(url1: String?, url2: String?): Boolean {
        // Null or empty on either side never matches, even when both sides are empty.
        if (url1.isNullOrEmpty() || url2.isNullOrEmpty()) return false
        val n1 = url1.trim().lowercase(Locale.ROOT)
        val n2 = url2.trim().lowercase(Locale.ROOT)
        // Exact match
        if (n1 == n2) return true
        return try {
            // Trailing slash aur ?utm_source etc. hata ke compare
            val base1 = n1.removeSuffix("/").substringBefore("?")
            val base2 = n2.removeSuffix("/").substringBefore("?")
            // Rejects pairs that reduce to nothing, such as URLs that begin with "?".
            base1.isNotEmpty() && base2.isNotEmpty() && base1 == base2
        } catch (e: Exception) {
            false
        }
    }

    // URL normalize — protocol fix
    fun normalizeUrl(url: String): String {
        var u = url
        if (u.startsWith("//")) u = "https:$u"
        else if (u.startsWith("http://")) u = "https://" + u.removePrefix("http://")
        return u
    }

    // ============================================================
    // SMART LEARNING: Repeated image URL detection
    // Agar koi image URL 40%+ items mein aaya = YE STOCK PHOTO HAI
    // Ise no-image mark karo
    // ============================================================
    fun removeRepeatedImages(items: ArrayList<RssItem>): List<RssItem> {
        // With fewer than three items the same list is returned untouched.
        if (items.size < 3) return items

        val imageUrlCount = mutableMapOf<String, Int>()
        for (item in items) {
            // Items without an image are skipped. URLs are counted trimmed and lowercased, so case
            // variants share one count.
            val imgLower = item.imageUrl?.trim()?.lowercase(Locale.ROOT) ?: continue
            imageUrlCount[imgLower] = (imageUrlCount[imgLower] ?: 0) + 1
        }

        // 40% of the whole batch, rounded down, with a minimum of 2. For example, 3 items give
        // 1.2, which becomes 2; 5 items give 2; 12 items give 4.8, which becomes 4.
        val threshold = (items.size * 0.4).toInt().coerceAtLeast(2)
        val repeatedUrls = imageUrlCount
            .filter { it.value >= threshold }
            .keys

        return items.map { item ->
            val imgLower = item.imageUrl?.trim()?.lowercase(Locale.ROOT) ?: ""
            // Items whose image reaches the threshold get a copy with imageUrl set to null. Other
            // items pass through unchanged, and the input order is kept.
            if (repeatedUrls.contains(imgLower)) item.copy(imageUrl = null) else item
        }
    }
}
