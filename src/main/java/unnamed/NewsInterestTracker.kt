/*
 * Keeps interest scores per news category and per source in a private preferences file, raising
 * them as items are read and weakening them each week. One shared instance comes from getInstance,
 * and building it runs the weekly decay once. recordInterest adds points under "cat_" and "src_"
 * keys, and getTopCategories and getTopSources read the same keys back as comma-separated lists of
 * the strongest names.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class NewsInterestTracker private constructor(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("news_interests", Context.MODE_PRIVATE)

    companion object {
        @Volatile
        private var instance: NewsInterestTracker? = null

        fun getInstance(context: Context): NewsInterestTracker =
            instance ?: synchronized(this) {
                instance ?: NewsInterestTracker(context).also { instance = it }
            }
    }

    init {
        // Once a week, weaken stored interest weights and drop the ones that become too small
        try {
            val lastDecay = prefs.getLong("last_decay_time", 0L)
            val now = System.currentTimeMillis()
            // Worked example with a week of 604,800,000 ms: a weight of 2.0 becomes 1.4, then
            // 0.98, then 0.686. On the fourth run it becomes 0.48, which is below 0.5, so the key
            // is removed.
            val week = 7 * 24 * 60 * 60 * 1000L
            if (now - lastDecay >= week) {
                val editor = prefs.edit()
                prefs.all.forEach { (key, value) ->
                    if ((key.startsWith("cat_") || key.startsWith("src_")) && value is Float) {
                        val newValue = (value * 0.7).toFloat()
                        if (newValue < 0.5f) {
                            editor.remove(key)
                        } else {
                            editor.putFloat(key, newValue)
                        }
                    }
                }
                // The timestamp is saved in the same edit batch as the new weights. If an
                // exception happens before apply, the old time stays and decay runs again on the
                // next construction.
                editor.putLong("last_decay_time", now)
                editor.apply()
            }
        } catch (e: Exception) {
            Log.e("NewsInterestTracker", "Decay error: ${e.message}")
        }
    }

    fun recordInterest(category: String, source: String) {
        try {
            val catKey = "cat_${category.lowercase().trim()}"
            val srcKey = "src_${source.trim()}"
            val editor = prefs.edit()
            // Each call adds one point, capped at 100 for a category and 50 for a source. Category
            // names are lowercased and trimmed, but source names are only trimmed, so the same
            // source with different letter case gets separate keys.
            val catCount = prefs.getFloat(catKey, 0f) + 1f
            val srcCount = prefs.getFloat(srcKey, 0f) + 1f
            editor.putFloat(catKey, catCount.coerceAtMost(100f))
            editor.putFloat(srcKey, srcCount.coerceAtMost(50f))
            editor.apply()
        } catch (e: Exception) {
            Log.e("NewsInterestTracker", "Track error: ${e.message}")
        }
    }

    fun getTopCategories(): String {
        return try {
            // A category needs at least 2 points to appear, and at most four are returned, highest
            // first. Any error gives an empty string.
            prefs.all?.filter { it.key.startsWith("cat_") && it.value is Float }
                ?.map { it.key.removePrefix("cat_") to it.value as Float }
                ?.filter { it.second >= 2f }
                ?.sortedByDescending { it.second }
                ?.take(4)
                ?.joinToString(",") { it.first } ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getTopSources(): String {
        return try {
            // Uses the same threshold of 2 points, but allows up to five sources.
            prefs.all?.filter { it.key.startsWith("src_") && it.value is Float }
                ?.map { it.key.removePrefix("src_") to it.value as Float }
                ?.filter { it.second >= 2f }
                ?.sortedByDescending { it.second }
                ?.take(5)
                ?.joinToString(",") { it.first } ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
