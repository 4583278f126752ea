/*
 * Runs one deferred action on a web bridge or web fragment, chosen by mode: 0 bookmarks a page, 1
 * shares it, and any other mode restores a tab's WebView after a crash. The two strings carry the
 * page details for bookmarking and sharing, or the tab id and the URL for recovery.
 */
package unnamed

import android.util.Log
import android.view.ViewGroup
import com.app.chromux.WebFragment

class WebTask(
    private val first: String,
    private val second: String,
    private val mode: Int,
    private val target: Any,
) : Runnable {

    /**
     * Builds the share action: url becomes first and title second, with mode 1.
     */
    constructor(bridge: WebJsBridge, url: String, title: String) : this(url, title, 1, bridge)

    override fun run() {
        when (mode) {
            0 -> {
                val bridge = target as WebJsBridge
                bridge.fragment.bookmarkPage(first, second)
            }

            1 -> {
                val bridge = target as WebJsBridge
                // Blank strings are passed on as null.
                bridge.fragment.shareCurrentPage(
                    if (first.isBlank()) null else first,
                    if (second.isBlank()) null else second,
                )
            }

            else -> {
                // first is the tab id, second the URL to restore
                val webFragment = target as WebFragment
                try {
                    // Skipped when the fragment is detached or its binding is gone, since the
                    // views below would be unavailable.
                    if (webFragment.isAdded && webFragment._binding != null) {
                        webFragment.binding.webViewContainer.removeAllViews()
                        val context = webFragment.requireContext()
                        webFragment.webView = TabWebViewRegistry.getOrCreate(context, first)
                        val webView2 = webFragment.webView
                        if (webView2 != null && webView2.parent != null) {
                            val parent = webFragment.webView?.getParent()
                            // A View can have only one parent, so the cached WebView is detached
                            // from its old container before addView.
                            if (parent is ViewGroup) {
                                parent.removeView(webFragment.webView)
                            }
                        }
                        webFragment.binding.webViewContainer.addView(webFragment.webView)
                        webFragment.setupWebView()
                        webFragment.loadUrl(second)
                        webFragment.showSnackbar("Page reloaded after crash")
                    }
                } catch (e: Exception) {
                    Log.e("WebFragment", "WebView recovery failed for tab $first", e)
                }
            }
        }
    }
}
