/*
 * Turns a JSON feed with short single-letter keys into RssItem objects, one for each entry of the
 * "articles" array. Missing optional fields get defaults. Image URLs are normalised and may be
 * dropped. Any exception stops the loop and is logged, and the items parsed up to then are still
 * returned.
 */
package unnamed

import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.NewsLanguage
import com.app.chromux.news.model.RssItem
import java.net.URLDecoder
import java.util.Locale
import org.json.JSONObject

suspend fun parseRssJson(json: String): List<RssItem> {
        val items = mutableListOf<RssItem>()
        try {
            val root = JSONObject(json)
            // With no articles array at all, the result is an empty list rather than an error.
            val articles = root.optJSONArray("articles") ?: return emptyList()
            
            for (i in 0 until articles.length()) {
                val obj = articles.getJSONObject(i)
                
                val categoryName = obj.optString("c", "all").uppercase(Locale.ROOT)
                val languageCode = obj.optString("l", "en").lowercase(Locale.ROOT)
                // Codes other than en and hi are matched to an enum name after uppercasing; an
                // unknown code falls back to ENGLISH.
                val language = when (languageCode) {
                    "en" -> NewsLanguage.ENGLISH
                    "hi" -> NewsLanguage.HINDI
                    else -> try { NewsLanguage.valueOf(languageCode.uppercase(Locale.ROOT)) } catch (_: Exception) { NewsLanguage.ENGLISH }
                }
                
                val autoseachItemsJson = obj.optJSONArray("as")
                val autoseachItems = ArrayList<String>()
                if (autoseachItemsJson != null) {
                    for (idx in 0 until autoseachItemsJson.length()) {
                        autoseachItems.add(autoseachItemsJson.getString(idx))
                    }
                }
                
                // Title and URL are required: getString throws for either one, which ends parsing
                // and keeps only the earlier articles.
                val title = obj.getString("t")
                val description = obj.optString("d", "")
                val url = obj.getString("u")
                
                var imageUrl: String? = obj.optString("i", "")
                // The literal text null counts as having no image, just like an empty value.
                if (imageUrl!!.isEmpty() || imageUrl == "null") {
                    imageUrl = null
                } else {
                    // Fix protocol-relative URLs (starting with //)
                    if (imageUrl.startsWith("//")) {
                        imageUrl = "https:$imageUrl"
                    }
                    
                    // Unwrap wsrv.nl proxy wrappers to get the original image URL for the check below;
                    // the stored image URL itself stays as it is
                    var checkedUrl: String = imageUrl
                    if (imageUrl.contains("wsrv.nl")) {
                        try {
                            // Extract the 'url' parameter value, or take the whole URL if there is none
                            val urlParamPattern = "[?&]url=([^&]+)".toRegex()
                            val matchResult = urlParamPattern.find(imageUrl)
                            val encodedUrl = matchResult?.groupValues?.get(1) ?: imageUrl
                            // Decode it to get the original URL
                            checkedUrl = URLDecoder.decode(encodedUrl, "UTF-8")
                        } catch (e: Exception) {
                            // If parsing fails, use the original URL
                        }
                    }
                    
                    // Skip tracker, logo and stock-photo images, judged on the unwrapped URL
                    if (RssParserUtils.isBlocked(checkedUrl)) {
                        // Only imageUrl is cleared here; the rest of the article is still added
                        // without an image.
                        imageUrl = null
                    }
                }
                
                // A missing category defaults to "all", which uppercases to ALL; unknown names
                // also fall back to ALL.
                val newsCategory = try { NewsCategory.valueOf(categoryName) } catch(_: Exception) { NewsCategory.ALL }
                
                // An article with no timestamp is dated to the moment of parsing.
                val pubDate = obj.optLong("p", System.currentTimeMillis())
                val sourceName = obj.optString("s", "Unknown")
                val videoIdRaw = obj.optString("vid", "")
                // Same rule as the image: an empty value or the text null means no video.
                val videoId = if (videoIdRaw.isEmpty() || videoIdRaw == "null") null else videoIdRaw
                val trendingVal = obj.optInt("tr", 0)
                
                items.add(
                    RssItem(
                        title = title,
                        link = url,
                        description = description,
                        imageUrl = imageUrl,
                        category = newsCategory,
                        publishDate = pubDate,
                        language = language,
                        source = sourceName,
                        videoId = videoId,
                        trendingLevel = trendingVal,
                        altSources = autoseachItems
                    )
                )
            }
        } catch (e: Exception) {
            // Only the message is logged, and the caller gets a partial or empty list instead of
            // an exception.
            android.util.Log.e("RssParser", "JSON parsing failed: ${e.message}", e)
        }
        return items
}
