/*
 * Keeps one live WebView per tab id, so a tab's page survives its fragment's view being destroyed
 * and re-created. Each WebView is built on a MutableContextWrapper: the fragment that borrows it
 * points the wrapper at its own context, and MainActivity.onDestroy points the kept ones back at
 * the application context, so no destroyed activity stays referenced.
 */
package unnamed

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.webkit.WebView

object TabWebViewRegistry {

    val webViews = HashMap<String, WebView>()

    /**
     * Returns the tab's WebView, creating it on first use; an existing one is re-based on the
     * given context.
     */
    fun getOrCreate(context: Context, tabId: String): WebView {
        val existing = webViews[tabId]
        if (existing != null) {
            (existing.context as? MutableContextWrapper)?.baseContext = context
            return existing
        }
        val webView = WebView(MutableContextWrapper(context))
        webViews[tabId] = webView
        return webView
    }

    /**
     * Drops the tab's entry without destroying the WebView (a fragment may still show it, so its
     * context is left as it is); the next getOrCreate for this tab builds a fresh one.
     */
    fun removeWebView(tabId: String): WebView? = webViews.remove(tabId)

    /**
     * For a closed tab: drops the entry, detaches the WebView from its parent and destroys it.
     */
    fun release(tabId: String) {
        val webView = removeWebView(tabId) ?: return
        try {
            webView.stopLoading()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        } catch (_: Exception) {
        }
    }
}
