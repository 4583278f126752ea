/*
 * Turns the festival calendar API's JSON into Festival objects and stores each page's raw
 * response, with the time it was saved, in private SharedPreferences. getFestivals loads the
 * repository's year: a cached copy while it is younger than CACHE_TTL, then a GET whose body is
 * cached and parsed, then any cached copy regardless of age, or else an empty list.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Repository for the Festival Calendar screen.
 *
 * Handles parsing of festival data and caching of the raw response per page.
 */
class CalendarRepository(
    private val context: Context,
    private val year: Int = Calendar.getInstance().get(Calendar.YEAR)
) {

    /**
     * Private mode keeps this file readable only by the app; every page shares it, told apart by
     * the page number in each key.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "CalendarRepository"
        private const val PREFS_NAME = "chromux_calendar_prefs"
        private const val KEY_CACHE_PREFIX = "calendar_cache_"
        private const val KEY_CACHE_TIME_PREFIX = "calendar_cache_time_"
        /**
         * 2 × 60 × 60 × 1000 = 7,200,000 ms.
         */
        private const val CACHE_TTL = 2 * 60 * 60 * 1000L // 2 Hours in milliseconds
    }

    /**
     * Parse festivals from a JSON API response string holding a "festivals" array.
     *
     * @return List<Festival>
     */
    fun parseFestivals(json: String): List<Festival> {
        // Declared outside the try, so festivals parsed before a failure are still returned; if
        // the third entry is malformed, the first two come back.
        val result = mutableListOf<Festival>()
        try {
            val root = JSONObject(json)
            // A missing "festivals" field, or one that is not an array, gives an empty list
            // instead of an error.
            val festivalsArray = root.optJSONArray("festivals") ?: return emptyList()

            for (i in 0 until festivalsArray.length()) {
                // An element that is not an object throws here, which ends the loop through the
                // catch below.
                val obj = festivalsArray.getJSONObject(i)

                val imagesArray = obj.optJSONArray("images")
                val images = mutableListOf<FestivalImage>()
                // A festival without images gets an empty list, never null.
                if (imagesArray != null) {
                    for (j in 0 until imagesArray.length()) {
                        val imgObj = imagesArray.getJSONObject(j)
                        images.add(FestivalImage(
                            id = imgObj.optString("id"),
                            url = imgObj.optString("url")
                        ))
                    }
                }

                // Handle optString returning "null" literal
                val rawDate = obj.optString("date", null)
                // Missing, empty and the literal "null" all become null; any other text is kept
                // unchanged.
                val cleanDate = if (rawDate == "null" || rawDate.isNullOrEmpty()) null else rawDate

                // Missing text fields become empty strings, except confidence, which falls back to
                // TBA, and color, which falls back to #FF9800.
                result.add(Festival(
                    id             = obj.optString("id"),
                    name           = obj.optString("name"),
                    nameHindi      = obj.optString("nameHindi"),
                    date           = cleanDate,
                    confidence     = obj.optString("confidence", "TBA"),
                    category       = obj.optString("category"),
                    emoji          = obj.optString("emoji"),
                    color          = obj.optString("color", "#FF9800"),
                    description    = obj.optString("description"),
                    descriptionHindi = obj.optString("descriptionHindi"),
                    images         = images
                ))
            }
        } catch (e: Exception) {
            // Errors are only logged, so the caller cannot tell a partial list from a complete
            // one.
            Log.e(TAG, "Error parsing calendar JSON: ${e.message}", e)
        }
        return result
    }

    /**
     * Save the raw JSON response for a specific page slot to SharedPreferences,
     * together with the time it was stored.
     */
    fun cacheFestivalPage(page: Int, json: String) {
        // The JSON and the time go into one editor, so apply writes them together in the
        // background; for page 3 the keys are calendar_cache_3 and calendar_cache_time_3, and a
        // later call for the same page overwrites both.
        prefs.edit()
            .putString(KEY_CACHE_PREFIX + page, json)
            .putLong(KEY_CACHE_TIME_PREFIX + page, System.currentTimeMillis())
            .apply()
    }

    /**
     * Loads the festivals of this repository's year through fetchCalendar on the IO dispatcher,
     * as a Result for CalendarViewModel.refreshEvents.
     */
    suspend fun getFestivals(forceRefresh: Boolean): Result<List<Festival>> =
        runCatching { withContext(Dispatchers.IO) { fetchCalendar(year, forceRefresh) } }

    /**
     * Loads a year's festival list in three steps: a cached copy while it is younger than
     * CACHE_TTL, then a GET whose body is cached and parsed, then any cached copy regardless of
     * age, or else an empty list.
     */
    suspend fun fetchCalendar(year: Int, forceRefresh: Boolean): List<Festival> {
        // A missing timestamp reads as 0, so the age is huge and the cache counts as stale.
        val lastCacheTime = prefs.getLong(KEY_CACHE_TIME_PREFIX + year, 0L)
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastCacheTime

        // Serve from cache while it is still fresh, unless a refresh is forced
        if (!forceRefresh && diff < CACHE_TTL) {
            val cachedJson = prefs.getString(KEY_CACHE_PREFIX + year, null)
            if (cachedJson != null) {
                return parseFestivals(cachedJson)
            }
        }

        // Fetch from Network
        try {
            val urlString = "https://calendar-api.example/api/calendar.json?year=$year"
            val url = URL(urlString)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 10000
            conn.readTimeout = 15000

            try {
                // Any reply other than 200, redirects included, is logged and falls through to the offline
                // fallback.
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val responseString = conn.inputStream.bufferedReader().use { it.readText() }

                    // Cache the response for this year
                    cacheFestivalPage(year, responseString)

                    return parseFestivals(responseString)
                } else {
                    Log.e("CalendarRepository", "Server returned code ${conn.responseCode}")
                }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.e("CalendarRepository", "Network fetch failed: ${e.message}", e)
        }

        // Offline fallback
        val fallbackJson = prefs.getString(KEY_CACHE_PREFIX + year, null)
        // Reached after any network failure; the stale copy is reused even when forceRefresh was set.
        if (fallbackJson != null) {
            return parseFestivals(fallbackJson)
        }

        return emptyList()
    }
}
