/*
 * Holds the app's FirebaseAnalytics instance, set by ChromuxApplication once Firebase is up, and
 * logs the start-up compatibility summary through it. Without an instance (Firebase not set up)
 * nothing is sent.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {
    var analytics: FirebaseAnalytics? = null

    fun logCompatibility(params: Bundle) {
        try {
            analytics?.logEvent("compatibility_check", params)
        } catch (e: Exception) {
            Log.e("ChromuxAnalytics", "Error logging compatibility", e)
        }
    }
}
