/*
 * Start-up compatibility check: which WebView features the app relies on this device's WebView
 * supports, the device and WebView versions, and a short summary of both for analytics.
 * ChromuxApplication creates the shared instance once and logs the summary.
 */
package unnamed

import android.content.Context
import android.os.Build
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

class CompatibilityChecker {
    companion object {
        @Volatile
        var instance: CompatibilityChecker? = null
        val lock = Any()

        // The features WebFragment and the book reader check before use
        private val WEBVIEW_FEATURES = listOf(
            WebViewFeature.DOCUMENT_START_SCRIPT,
            "ALGORITHMIC_DARKENING",
            "FORCE_DARK",
            "FORCE_DARK_STRATEGY"
        )

        /**
         * Feature name to supported, in WEBVIEW_FEATURES order; a feature whose check throws
         * (no WebView installed) counts as unsupported.
         */
        fun report(): Map<String, Boolean> = WEBVIEW_FEATURES.associateWith { feature ->
            try {
                WebViewFeature.isFeatureSupported(feature)
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Android release, device and the WebView package in use.
         */
        fun snapshot(context: Context): Map<String, String> {
            val webView = try {
                WebViewCompat.getCurrentWebViewPackage(context)
            } catch (e: Exception) {
                null
            }
            return linkedMapOf(
                "sdk" to Build.VERSION.SDK_INT.toString(),
                "device" to "${Build.MANUFACTURER} ${Build.MODEL}",
                "webview" to (webView?.let { "${it.packageName} ${it.versionName}" } ?: "none")
            )
        }

        /**
         * One line for analytics, cut to the 100 characters a Firebase parameter value may hold,
         * e.g. "sdk=34;webview=124.0.6367.82;features=4/4".
         */
        fun summary(context: Context): String {
            val features = report()
            val webView = try {
                WebViewCompat.getCurrentWebViewPackage(context)?.versionName
            } catch (e: Exception) {
                null
            }
            return "sdk=${Build.VERSION.SDK_INT};webview=${webView ?: "none"};features=${features.count { it.value }}/${features.size}"
                .take(100)
        }
    }
}
