/*
 * Adds this run's blocked-request count to the running totals in private shared preferences, with
 * an estimate of data saved, and logs any failure instead of throwing.
 */
package unnamed

import android.content.Context
import android.util.Log

class BlockStatsFlusher(
    private val context: Context,
    private val blockedCount: Long
) {
    fun flush() {
        try {
            val prefs = context.getSharedPreferences("AdBlockStats", Context.MODE_PRIVATE)
            val total = prefs.getLong("blocked_count", 0) + blockedCount
            // Each blocked request counts as 150 KiB saved, so 2 requests add 307200 bytes.
            val saved = prefs.getLong("data_saved", 0) + (blockedCount * 150 * 1024)
            prefs.edit()
                .putLong("blocked_count", total)
                .putLong("data_saved", saved)
                .apply()
        } catch (e: Exception) {
            Log.e("AdBlocker", "Error flushing stats", e)
        }
    }
}
