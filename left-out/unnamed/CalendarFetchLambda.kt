/*
 * Loads a year's festival list in three steps: a cached copy while it is younger than
 * cacheDurationMs, then a GET whose body is cached and parsed, then any cached copy regardless of
 * age, or else an empty list.
 */
package unnamed

import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

suspend fun CalendarRepository.fetchCalendar(year: Int, forceRefresh: Boolean): List<Festival> {
    // A missing timestamp reads as 0, so the age is huge and the cache counts as stale.
    val lastCacheTime = prefs.getLong(CACHE_TIME_KEY_PREFIX + year, 0L)
    val currentTime = System.currentTimeMillis()
    val diff = currentTime - lastCacheTime

    // Serve from cache while it is still fresh, unless a refresh is forced
    if (!forceRefresh && diff < cacheDurationMs) {
        val cachedJson = prefs.getString(CACHE_KEY_PREFIX + year, null)
        if (cachedJson != null) {
            return parseFestivals(cachedJson)
        }
    }

    // Fetch from Network
    var conn: HttpURLConnection? = null
    try {
        val urlString = "https://calendar-api.example/api/calendar.json?year=$year"
        val url = URL(urlString)
        conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 10000
        conn.readTimeout = 15000
        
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
    } catch (e: Exception) {
        Log.e("CalendarRepository", "Network fetch failed: ${e.message}", e)
    } finally {
        conn?.disconnect()
    }

    // Offline fallback
    val fallbackJson = prefs.getString(CACHE_KEY_PREFIX + year, null)
    // Reached after any network failure; the stale copy is reused even when forceRefresh was set.
    if (fallbackJson != null) {
        return parseFestivals(fallbackJson)
    }

    return emptyList()
}
