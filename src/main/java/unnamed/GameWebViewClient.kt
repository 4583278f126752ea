/*
 * Drives a game WebView: when a page finishes, it schedules the splash fade-out on the main thread
 * no sooner than the activity's minimum splash time, and it closes the activity on exit URLs.
 */
package unnamed

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.chromux.GameActivity

class GameWebViewClient(private val activity: GameActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - activity.startTimeMillis
        // For example, with a 2000 ms minimum and 1500 ms elapsed, the action waits 500 ms, and a
        // slower page runs it at once.
        val remainingTime = if (elapsedTime < activity.MIN_SPLASH_TIME) 
            activity.MIN_SPLASH_TIME - elapsedTime else 0L

        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
            { activity.fadeOutSplash() },
            remainingTime
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        if (url.startsWith("home://") || url == "about:blank") {
            activity.finishGameActivity()
            return true
        }
        return false
    }
}
