/*
 * Runs one browser tab: the fragment borrows a per-tab WebView from TabWebViewRegistry, attaches
 * it to its own layout, configures it from the "ChromuxSettings" preferences, then resumes,
 * restores or loads a page. FragmentWebViewClient, WebFragmentChromeClient and WebJsBridge are all
 * built with this fragment and call back into its public fields and methods such as isLoading,
 * currentUrl, hideLoadingOverlay and updateTopBar. MainActivity's top bar and tab manager are kept
 * in step from here. Tab state is kept in three places: the registry's live WebView, the
 * saved-instance Bundle, and a parcel file in the cache directory keyed by tabId. Downloads pass
 * through a naming dialog to DownloadService, while bookmarks, history and previews are written on
 * the IO dispatcher by separate tasks.
 */
package com.app.chromux

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.app.chromux.databinding.FragmentWebBinding
import com.app.chromux.service.DownloadService

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.AdBlockManager
import unnamed.BackPressHandler
import unnamed.BookmarkSaveCoroutine
import unnamed.FaviconSaver
import unnamed.FragmentWebViewClient
import unnamed.IpSpoofing
import unnamed.NavigationOrigin
import unnamed.SaveHistoryTask
import unnamed.SaveTabPreviewTask
import unnamed.TabWebViewRegistry
import unnamed.ViewUtils
import unnamed.WebFragmentChromeClient
import unnamed.WebJsBridge

/**
 * Reports back-press handling through BackPressHandler, so the host can ask this tab to consume
 * Back before handling it itself.
 */
class WebFragment : Fragment(), BackPressHandler {

    /**
     * Holds the argument keys shared by newInstance, onCreate, onViewCreated and
     * parseLaunchOrigin, plus the page script injected at document start.
     */
    companion object {
        private const val TAG = "WebFragment"
        private const val ARG_URL = "arg_url"
        private const val ARG_INCOGNITO = "arg_incognito"
        private const val ARG_ORIGIN = "arg_origin"
        private const val ARG_FROM_SEARCH = "arg_from_search"
        private const val ARG_TAB_ID = "arg_tab_id"

        /**
         * Arguments go into a Bundle so they survive fragment recreation. The origin is stored by
         * enum name and parsed back by parseLaunchOrigin. A null tabId makes onViewCreated
         * generate one from the current time.
         */
        @JvmStatic
        fun newInstance(
            url: String,
            tabId: String? = null,
            isIncognito: Boolean = false,
            isFromSearch: Boolean = false,
            origin: NavigationOrigin = NavigationOrigin.DEFAULT
        ): WebFragment {
            return WebFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TAB_ID, tabId)
                    putBoolean(ARG_INCOGNITO, isIncognito)
                    putBoolean(ARG_FROM_SEARCH, isFromSearch)
                    putString(ARG_ORIGIN, origin.name)
                }
            }
        }

        /**
         * Registered by setupWebView for every origin when IP masking is on. For each WebRTC
         * constructor present on a window, it defines a non-configurable getter that returns
         * undefined and a setter that ignores writes. It also wraps document.createElement so that
         * iframes created through it get the same treatment once they load. Every error is
         * swallowed so the page's own scripts keep running.
         */
        private const val WEBRTC_BLOCK_JS = """
            (function() {
                try {
                    // Aggressive WebRTC & IP Leak Blocker (Covers Iframes too)
                    const blockRTC = function(win) {
                        try {
                            const rtcConstructors = [
                                'RTCPeerConnection', 
                                'webkitRTCPeerConnection', 
                                'mozRTCPeerConnection',
                                'RTCDataChannel',
                                'RTCIceCandidate',
                                'RTCSessionDescription'
                            ];
                            
                            rtcConstructors.forEach(function(prop) {
                                if (win[prop] !== undefined) {
                                    Object.defineProperty(win, prop, {
                                        get: function() { return undefined; },
                                        set: function(val) { },
                                        configurable: false,
                                        enumerable: false
                                    });
                                }
                            });
                        } catch(e) {}
                    };
                    
                    // Block in Main Window
                    blockRTC(window);
                    
                    // Intercept Dynamic Iframes to prevent bypasses
                    const originalCreateElement = document.createElement;
                    document.createElement = function() {
                        const element = originalCreateElement.apply(document, arguments);
                        if (arguments[0] && arguments[0].toLowerCase() === 'iframe') {
                            element.addEventListener('load', function() {
                                try {
                                    if (element.contentWindow) blockRTC(element.contentWindow);
                                } catch(e) {}
                            });
                        }
                        return element;
                    };
                } catch(e) {}
            })();
        """
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Code that can run late, such as
     * delayed posts, animation ends and runnables, reads this field and not binding.
     */
    @SuppressLint("StaticFieldLeak")
    var _binding: FragmentWebBinding? = null

    /**
     * Throws if read while the view does not exist, so only code that runs while the view is alive
     * should use it.
     */
    val binding: FragmentWebBinding
        get() = _binding!!

    /**
     * The instance belongs to TabWebViewRegistry. onDestroyView only drops this reference, so the
     * same WebView can be attached again later for the same tabId.
     */
    var webView: WebView? = null
    var tabId: String? = null

    /**
     * Shared with the web and chrome clients. loadUrl sets currentUrl to the normalized address
     * before the load starts.
     */
    var currentUrl: String? = null
    var currentTitle: String? = null
    var currentFavicon: String? = null
    /**
     * Millisecond timestamp that hideLoadingOverlay subtracts from the current time to enforce the
     * minimum display time.
     */
    var overlayShownAt = 0L
    /**
     * Decides whether handleMediaAction defers its action and whether refreshOrStop stops or
     * reloads.
     */
    var isLoading = false

    // Media action deferred until the page finishes loading
    var pendingMediaAction: String? = null

    // Full screen video support
    var customView: View? = null
    /**
     * Together with customView, non-null while a page element is shown full screen. onBackPressed
     * checks customView first.
     */
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var fullscreenContainer: android.widget.FrameLayout? = null

    /**
     * Camera and microphone requests of the page wait here while Android is asked for the
     * app's own permission. WebFragmentChromeClient sets the request, its resources and the
     * callback; the launcher's result runs the callback once and clears it.
     */
    var pendingPermissionRequest: PermissionRequest? = null
    var pendingPermissionResources: Array<String>? = null
    var androidPermissionCallback: ((Boolean) -> Unit)? = null
    val androidPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        val callback = androidPermissionCallback
        androidPermissionCallback = null
        callback?.invoke(results.isNotEmpty() && results.values.all { it })
    }

    // Sites the user allowed to use the camera or the microphone, by host
    val webCameraPermissions = mutableMapOf<String, Boolean>()
    val webMicPermissions = mutableMapOf<String, Boolean>()

    /**
     * Read from the arguments in onViewCreated before setupWebView runs. It controls DOM storage,
     * cache mode, form data, third-party cookies and history recording.
     */
    private var isIncognito = false
    private var launchOrigin = NavigationOrigin.DEFAULT

    /**
     * Copied from preferences on every onResume, so other classes can read them without opening
     * preferences each time.
     */
    var cachedSecureDnsEnabled = false
    private var cachedIpMaskingEnabled = true

    // Shows the slow-connection hint while the page is still loading
    val slowConnectionHandler = Handler(Looper.getMainLooper())
    /**
     * Posted to the main looper while a page loads. hideLoadingOverlay and onDestroyView clear
     * every pending message on the handler, which cancels this hint.
     */
    val slowConnectionRunnable = Runnable {
        _binding?.txtSlowHint?.visibility = View.VISIBLE
        _binding?.txtLoadingStatus?.text = "Still loading\u2026"
    }

    /**
     * The loading overlay stays visible at least this long, even when a page finishes faster, so
     * that it does not flicker.
     */
    private val MIN_OVERLAY_DISPLAY_MS = 800L

    /**
     * Assigned in setupWebView. onBackPressed casts it, so full-screen exit works only with
     * WebFragmentChromeClient.
     */
    private lateinit var webChromeClient: WebChromeClient

    /**
     * Without a WebView or when detached, nothing happens. While a page loads, the action is only
     * stored, and a later call overwrites an earlier one, so only the last request is kept.
     */
    fun handleMediaAction(action: String) {
        if (!isAdded) return
        webView?.let { wv ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wv.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
            }
            if (isLoading) {
                pendingMediaAction = action
            } else {
                performMediaAction(action)
            }
        }
    }

    /**
     * Falls back to a Toast only if building or showing the Snackbar throws. When the fragment has
     * no view, nothing is shown at all.
     */
    fun showSnackbar(message: String) {
        try {
            view?.let { v ->
                com.google.android.material.snackbar.Snackbar.make(
                    v,
                    message,
                    com.google.android.material.snackbar.Snackbar.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error showing snackbar", e)
            try {
                android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
            } catch (e2: Exception) {
                Log.e(TAG, "Error showing toast", e2)
            }
        }
    }

    /**
     * Falls back to a fixed start page when no URL argument was given.
     */
    private fun loadInitialUrl() {
        val url = arguments?.getString(ARG_URL) ?: "https://duckduckgo.com/"
        loadUrl(url)
    }

    fun loadUrl(url: String) {
        try {
            var finalUrl = url
            if (!url.startsWith("file://") && !url.startsWith("http://") && !url.startsWith("https://")) {
                if (url.contains(".") && !url.contains(" ")) {
                    finalUrl = "https://$url"
                } else {
                    finalUrl = ViewUtils.buildSearchUrl(requireContext(), url)
                }
            }

            // Set even when no WebView exists, so the top bar and tab manager always see the last
            // requested address.
            currentUrl = finalUrl

            // Request headers, plus masking headers when IP masking is on
            val headers = mutableMapOf("DNT" to "1")

            // A failure while reading preferences or building headers drops only the masking
            // headers; the page still loads.
            try {
                val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
                if (prefs.getBoolean("ip_masking_enabled", true)) {
                    val fakeHeaders = IpSpoofing.createSpoofHeaders(requireContext())
                    headers.putAll(fakeHeaders)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error injecting fake IP", e)
            }

            // Without a WebView, the method returns before updateTopBar, so the top bar is not
            // refreshed.
            webView?.loadUrl(finalUrl, headers) ?: return
            updateTopBar()
        } catch (e: Exception) {
            Log.e(TAG, "Error loading URL", e)
            showSnackbar("Error loading page")
        }
    }

    /**
     * For example, if the overlay was shown 300 ms ago, the hide is posted 500 ms later; after 900
     * ms it is hidden at once. Pending slow-connection hints are cancelled first in both cases.
     */
    fun hideLoadingOverlay() {
        slowConnectionHandler.removeCallbacksAndMessages(null)

        val b = _binding ?: return
        val overlay = b.loadingOverlay ?: return

        // Returns early if the overlay is already hidden, so repeated finish callbacks do not
        // start another fade.
        if (overlay.visibility != View.VISIBLE) return

        val elapsed = System.currentTimeMillis() - overlayShownAt

        if (elapsed < MIN_OVERLAY_DISPLAY_MS) {
            overlay.postDelayed({
                performHideOverlay()
            }, MIN_OVERLAY_DISPLAY_MS - elapsed)
        } else {
            performHideOverlay()
        }
    }

    /**
     * Fades the loading overlay out and hides it once the fade ends.
     */
    private fun performHideOverlay() {
        // Checked again because this method may run after a delay, when the view may be gone or
        // the overlay already hidden.
        val b = _binding ?: return
        val overlay = b.loadingOverlay ?: return
        if (overlay.visibility != View.VISIBLE) return

        // Cancel any animator kept in the overlay's tag
        (overlay.tag as? ObjectAnimator)?.cancel()
        overlay.tag = null

        overlay.animate()
            .alpha(0f)
            .setDuration(250)
            .withEndAction {
                // The end action re-reads the binding because the view may have been destroyed
                // during the 250 ms fade. Alpha is reset to 1 so the next time the overlay is
                // shown, it is opaque.
                val endBinding = _binding ?: return@withEndAction
                val endOverlay = endBinding.loadingOverlay ?: return@withEndAction
                endOverlay.visibility = View.GONE
                endOverlay.alpha = 1f
            }
            .start()
    }

    /**
     * Acts on the first video or audio element in document order. Any action other than "play" or
     * "pause" is ignored. A rejected play promise is only logged to the page console.
     */
    private fun performMediaAction(action: String) {
        if (action == "play") {
            webView?.evaluateJavascript("(function() { \n    var v = document.querySelector('video, audio'); \n    if (v) { \n        var p = v.play(); \n        if (p !== undefined) { \n            p.catch(error => { console.log('Chromux Play Error: ' + error); }); \n        }\n    } \n})();", null)
        } else if (action == "pause") {
            webView?.evaluateJavascript("(function() { var v = document.querySelector('video, audio'); if (v) { v.pause(); } })();", null)
        }
    }

    /**
     * Reads the file written by saveWebViewStateToDisk for this tab. Returns false when there is
     * no tab id, no file, no WebView, or when any step throws.
     */
    private fun restoreWebViewStateFromDisk(): Boolean {
        val currentId = tabId ?: return false
        val stateFile = File(requireContext().cacheDir, "web_state_${currentId}.bin")
        if (!stateFile.exists()) return false
        try {
            val bytes = stateFile.readBytes()
            val parcel = android.os.Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the read position at the end of the data. Without rewinding to 0,
            // the Bundle would be read from the wrong position.
            parcel.setDataPosition(0)
            val bundle = android.os.Bundle.CREATOR.createFromParcel(parcel)
            parcel.recycle()

            val result = webView?.restoreState(bundle)
            return result != null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to restore tab state", e)
        }
        return false
    }

    /**
     * Counterpart of restoreWebViewStateFromDisk, called from onPause and when the tab is hidden.
     * The WebView's state Bundle is flattened through a Parcel and written over any earlier file
     * for the same tab id.
     */
    private fun saveWebViewStateToDisk() {
        val currentId = tabId ?: return
        if (isIncognito) return
        try {
            val bundle = android.os.Bundle()
            // Stops without touching the file when there is no WebView or when saveState returns
            // null.
            webView?.saveState(bundle) ?: return
            val stateFile = File(requireContext().cacheDir, "web_state_${currentId}.bin")
            val parcel = android.os.Parcel.obtain()
            bundle.writeToParcel(parcel, 0)
            val bytes = parcel.marshall()
            parcel.recycle()
            java.io.FileOutputStream(stateFile).use { it.write(bytes) }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save tab state", e)
        }
    }

    /**
     * The preference is saved even when there is no WebView, so setupWebView picks it up for later
     * tabs. The reload makes the server see the new user agent.
     */
    fun setDesktopMode(enabled: Boolean, showFeedback: Boolean = true) {
        if (!isAdded || context == null) return
        val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("desktop_mode", enabled).apply()

        // These strings must match the ones in setupWebView, or a restarted tab would report a
        // different agent than one switched here.
        webView?.let { wv ->
            val ua = if (enabled) {
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36"
            } else {
                "Mozilla/5.0 (Linux; Android ${android.os.Build.VERSION.RELEASE}; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Mobile Safari/537.36"
            }
            wv.settings.userAgentString = ua
            wv.reload()
            if (showFeedback) {
                showSnackbar(if (enabled) "Switched to Desktop View" else "Switched to Mobile View")
            }
        }
    }

    /**
     * Flips the stored preference, not the agent currently set on the WebView.
     */
    fun toggleDesktopMode() {
        if (!isAdded || context == null) return
        val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
        setDesktopMode(!prefs.getBoolean("desktop_mode", false))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickListeners() {
    }

    /**
     * Pull-to-refresh is disabled; only its colors are configured.
     */
    private fun setupSwipeRefresh() {
        binding.swipeRefresh.isEnabled = false
        binding.swipeRefresh.setColorSchemeResources(
            R.color.primary,
            R.color.accent_primary,
            R.color.success
        )
    }

    /**
     * Must run before any page loads: it applies settings, the document-start script, the JS
     * bridge, clients, download handling, dark mode and the scroll behavior to the WebView in use.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun setupWebView() {
        webView?.apply {
            val wv = this
            try {
                val prefs = wv.context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
                settings.apply {
                    javaScriptEnabled = prefs.getBoolean("javascript_enabled", true)
                    // In incognito tabs, DOM storage and the database are off, so pages cannot
                    // keep data through them.
                    domStorageEnabled = !isIncognito
                    databaseEnabled = !isIncognito
                    setSupportZoom(true)
                    builtInZoomControls = true
                    displayZoomControls = false
                    loadWithOverviewMode = true
                    useWideViewPort = true
                    // With the popup blocker on, which is the default, scripts cannot open windows
                    // without a user gesture.
                    if (prefs.getBoolean("popup_blocker", true)) {
                        javaScriptCanOpenWindowsAutomatically = false
                    } else {
                        javaScriptCanOpenWindowsAutomatically = true
                    }
                    // With multiple windows supported, requests for a new window go to the chrome
                    // client instead of loading in this WebView.
                    setSupportMultipleWindows(true)

                    try {
                        // The script runs before any page script, in every frame that matches the
                        // "*" origin rule. A failure here is logged and the rest of the setup
                        // continues.
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                            if (prefs.getBoolean("ip_masking_enabled", true)) {
                                WebViewCompat.addDocumentStartJavaScript(this@WebFragment.webView!!, WEBRTC_BLOCK_JS, setOf("*"))
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("WebFragment", "Failed to init DocumentStart script", e)
                    }

                    // The bridge is exposed only when JavaScript is on. The old interface is
                    // removed first, so a reused WebView gets a bridge bound to this fragment
                    // instance.
                    if (javaScriptEnabled) {
                        wv.removeJavascriptInterface("ChromuxBrowser")
                        wv.addJavascriptInterface(WebJsBridge(this@WebFragment), "ChromuxBrowser")
                    }

                    offscreenPreRaster = true

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Unknown or missing values fall back to never allowing mixed content.
                        mixedContentMode = when (prefs.getString("mixed_content_mode", "never_allow")) {
                            "always_allow" -> WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                            "compatibility_mode" -> WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                            else -> WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        safeBrowsingEnabled = prefs.getBoolean("safe_browsing_enabled", true)
                    }

                    // Incognito tabs use no cache and start with their back/forward list and saved
                    // form data cleared.
                    if (isIncognito) {
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        if (wv.url.isNullOrEmpty() || wv.url == "about:blank") wv.clearHistory()
                        wv.clearFormData()
                        saveFormData = false
                    } else {
                        cacheMode = when (prefs.getString("cache_mode", "default")) {
                            "cache_else_network" -> WebSettings.LOAD_CACHE_ELSE_NETWORK
                            "no_cache" -> WebSettings.LOAD_NO_CACHE
                            "cache_only" -> WebSettings.LOAD_CACHE_ONLY
                            else -> WebSettings.LOAD_DEFAULT
                        }
                    }

                    // Blocks file and content URLs and cross-origin access from file pages,
                    // whatever the preferences say.
                    allowFileAccess = false
                    allowContentAccess = false
                    setAllowFileAccessFromFileURLs(false)
                    setAllowUniversalAccessFromFileURLs(false)
                    // Hardware layer for the whole WebView
                    wv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    mediaPlaybackRequiresUserGesture = false
                    userAgentString = if (prefs.getBoolean("desktop_mode", false)) {
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36"
                    } else {
                        "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Mobile Safari/537.36"
                    }
                    setGeolocationEnabled(true)
                    blockNetworkImage = false
                    blockNetworkLoads = false
                }

                // CookieManager is process-wide, so accepting cookies applies to every WebView.
                // Third-party cookies are set per WebView and are off in incognito.
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                this@WebFragment.webView?.let {
                    cookieManager.setAcceptThirdPartyCookies(
                        it,
                        !isIncognito
                    )
                }

                // Both clients receive this fragment, which is how they update its loading state,
                // title and overlay.
                wv.webViewClient = FragmentWebViewClient(this@WebFragment)
                val chromeClient = WebFragmentChromeClient(this@WebFragment)
                wv.webChromeClient = chromeClient
                this@WebFragment.webChromeClient = chromeClient

                // Only the URL, content disposition and MIME type are passed on; the user agent
                // and content length are dropped.
                setDownloadListener { url, _, contentDisposition, mimetype, _ ->
                    handleDownload(url, contentDisposition, mimetype)
                }

                updateDarkModeSettings()

                // Smart Scroll Show/Hide Bars
                var lastScrollY = 0
                var lastToggle = 0L
                setOnScrollChangeListener { _, _, scrollY, _, _ ->
                    val delta = scrollY - lastScrollY
                    val now = System.currentTimeMillis()
                    // Within 150 ms of the last toggle, the position is still recorded, so the
                    // next delta is measured from where the page actually is.
                    if (now - lastToggle < 150) {
                        lastScrollY = scrollY
                        return@setOnScrollChangeListener
                    }
                    if (delta > 40 && scrollY > 200) {
                        (activity as? MainActivity)?.toggleTopBar(false)
                        (activity as? MainActivity)?.showBottomNavigation(false)
                        lastToggle = now
                    } else if (delta < -40 || scrollY == 0) {
                        (activity as? MainActivity)?.toggleTopBar(true)
                        lastToggle = now
                    }
                    lastScrollY = scrollY
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error setting up WebView", e)
            }
        }
    }

    // ======= UTILITIES =======
    fun getCurrentUrlString(): String? = currentUrl

    fun getCurrentTitleString(): String? = currentTitle

    fun canGoBack(): Boolean {
        return webView?.canGoBack() ?: false
    }

    fun canGoForward(): Boolean {
        return webView?.canGoForward() ?: false
    }

    fun goBack() {
        webView?.goBack()
    }

    fun goForward() {
        webView?.goForward()
    }

    fun reload() {
        webView?.reload()
    }

    fun stopLoading() {
        webView?.stopLoading()
    }

    /**
     * Uses the shared isLoading flag: while a load is in progress it stops the load, otherwise it
     * reloads.
     */
    fun refreshOrStop() {
        val wv = webView ?: return
        val loading = isLoading
        if (loading) {
            wv.stopLoading()
        } else {
            wv.reload()
        }
    }

    /**
     * The entered text is trimmed and passed through loadUrl, so a bare domain or search words are
     * normalized there. Empty input is ignored.
     */
    fun showUrlEditDialog() {
        try {
            val builder = AlertDialog.Builder(requireContext())
            val input = EditText(requireContext())
            input.setText(currentUrl ?: "")
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            input.selectAll()

            builder.setTitle("Edit URL")
                .setMessage("Enter new URL:")
                .setView(input)
                .setPositiveButton("Go") { _, _ ->
                    val newUrl = input.text.toString().trim()
                    if (newUrl.isNotEmpty()) {
                        loadUrl(newUrl)
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e("WebFragment", "Error showing URL edit dialog", e)
        }
    }

    /**
     * Find highlights every match asynchronously. Clear removes the highlights.
     */
    fun showFindDialog() {
        try {
            if (!isAdded || context == null) {
                Log.e("WebFragment", "Fragment not attached for find dialog")
                return
            }

            val builder = AlertDialog.Builder(requireContext())
            val input = EditText(requireContext())
            input.inputType = InputType.TYPE_CLASS_TEXT
            input.hint = "Search in page..."

            builder.setTitle("Find in Page")
                .setView(input)
                .setPositiveButton("Find") { _, _ ->
                    val query = input.text.toString()
                    if (query.isNotEmpty()) {
                        webView?.findAllAsync(query)
                        showSnackbar("Searching for: $query")
                    }
                }
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Clear") { _, _ ->
                    webView?.clearMatches()
                    showSnackbar("Search cleared")
                }
                .show()
        } catch (e: Exception) {
            Log.e("WebFragment", "Error showing find dialog", e)
            showSnackbar("Find dialog failed")
        }
    }

    /**
     * Prints at A4 size, 300 dpi and no margins, using the WebView's own print adapter. Any
     * exception shows a not-available message.
     */
    fun printPage() {
        try {
            if (!isAdded || context == null) {
                Log.e("WebFragment", "Fragment not attached for print")
                return
            }

            val printManager = requireContext().getSystemService(Context.PRINT_SERVICE) as PrintManager
            val wv = webView ?: return

            val adapter = wv.createPrintDocumentAdapter("Chromux_Print")
            if (adapter != null) {
                val attributes = PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(PrintAttributes.Resolution("chromux", "chromux", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build()
                printManager.print("Chromux Document", adapter, attributes)
                showSnackbar("Print job started")
            }
        } catch (e: Exception) {
            Log.e("WebFragment", "Error printing page", e)
            showSnackbar("Print not available on this device")
        }
    }

    /**
     * A blank override counts as absent. With no URL at all, nothing is shared. The shared text is
     * the title, a newline, then the URL.
     */
    fun shareCurrentPage(urlOverride: String? = null, titleOverride: String? = null) {
        try {
            val url = urlOverride?.takeIf { it.isNotBlank() } ?: currentUrl ?: return
            val title = titleOverride?.takeIf { it.isNotBlank() } ?: currentTitle ?: "Shared from Chromux"

            val shareIntent = android.content.Intent().apply {
                action = android.content.Intent.ACTION_SEND
                type = "text/plain"
                putExtra(android.content.Intent.EXTRA_TEXT, "$title\n$url")
                putExtra(android.content.Intent.EXTRA_SUBJECT, title)
            }
            startActivity(android.content.Intent.createChooser(shareIntent, "Share via"))
        } catch (e: Exception) {
            Log.e("WebFragment", "Share error", e)
            showSnackbar("Failed to share")
        }
    }

    /**
     * Appends a style element through a javascript: URL. Each call adds another copy, and the
     * snackbar appears even when there is no WebView.
     */
    fun toggleReadingMode() {
        try {
            webView?.loadUrl("javascript:(function(){\n    var style = document.createElement('style');\n    style.innerHTML = `\n        body {\n            background-color: #f5f5dc !important;\n            color: #000 !important;\n            font-family: Georgia, serif !important;\n            line-height: 1.6 !important;\n            max-width: 800px !important;\n            margin: 0 auto !important;\n            padding: 20px !important;\n        }\n        img, video, iframe {\n            max-width: 100% !important;\n            height: auto !important;\n        }\n    `;\n    document.head.appendChild(style);\n})()")
            showSnackbar("Reading mode activated")
        } catch (e: Exception) {
            Log.e(TAG, "Error in reading mode", e)
            showSnackbar("Reading mode failed")
        }
    }

    fun bookmarkCurrentPage() {
        bookmarkPage(currentUrl, currentTitle)
    }

    fun bookmarkPage(url: String?, title: String?) {
        val u = url?.takeIf { it.isNotBlank() } ?: currentUrl ?: return
        val normalized = u.lowercase().trim()
        if (!normalized.startsWith("http://") && !normalized.startsWith("https://")) {
            showSnackbar("Only HTTP/HTTPS links can be bookmarked.")
            return
        }

        title?.takeIf { it.isNotBlank() }?.let { providedTitle ->
            addBookmarkInternal(providedTitle, u)
            return
        }

        val pageTitle = currentTitle ?: extractTitleFromUrl(u)
        addBookmarkInternal(pageTitle, u)
    }

    /**
     * Runs in lifecycleScope on the IO dispatcher, so the save is cancelled if the fragment is
     * destroyed.
     */
    private fun addBookmarkInternal(title: String, url: String) {
        if (!isAdded || context == null) return
        lifecycleScope.launch(Dispatchers.IO, block = BookmarkSaveCoroutine(this, title, url))
    }

    fun extractTitleFromUrl(url: String): String {
        return try {
            Uri.parse(url).host?.removePrefix("www.") ?: "Website"
        } catch (_: Exception) {
            "Website"
        }
    }

    /**
     * On API 35 and above, downloads need a writable app-specific Downloads directory. Lower API
     * levels always pass. Any exception counts as a failure.
     */
    private fun checkDownloadPermissions(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return false
                dir.canWrite()
            } else {
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Permission check failed", e)
            false
        }
    }

    /**
     * Checks run in a fixed order: blocked host, attached fragment, storage check, connectivity.
     * Only then does the naming dialog open, and the service starts only from its Download button.
     */
    private fun handleDownload(url: String, contentDisposition: String, mimeType: String) {
        try {
            // --- YOUTUBE DOWNLOAD BLOCK ---
            if (url.contains("youtube.com") || url.contains("youtu.be")) {
                showSnackbar("Downloading from YouTube is not supported due to Policy")
                return
            }
            // ------------------------------

            if (!isAdded || context == null) {
                Log.e(TAG, "Fragment not attached or context is null")
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                if (!checkDownloadPermissions()) {
                    showSnackbar("Download permission required")
                    return
                }
            }

            // Only Wi-Fi, cellular or Ethernet transports count as connected. A VPN-only or
            // missing network shows the no-connection message.
            val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val network = cm.activeNetwork
            var isConnected = false
            if (network != null) {
                val activeNetwork = cm.getNetworkCapabilities(network)
                activeNetwork?.let {
                    isConnected = it.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                                  it.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                  it.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
                }
            }
            if (!isConnected) {
                showSnackbar("No internet connection")
                return
            }

            // Cookies are read before the dialog opens and passed to the service, so the download
            // uses the same session as the page.
            val cookies = CookieManager.getInstance().getCookie(url)
            val resolvedMime = mimeType.takeIf {
                it.isNotBlank() && it != "application/octet-stream" && it != "application/force-download" && it != "binary/octet-stream"
            } ?: run {
                val ext = MimeTypeMap.getFileExtensionFromUrl(url)
                if (ext != null && ext.isNotBlank()) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                } else null
            } ?: "application/octet-stream"

            val guessedName = URLUtil.guessFileName(url, contentDisposition, resolvedMime)
            // A blank guess falls back to a time-stamped name.
            val fileName = guessedName.takeIf { it.isNotBlank() } ?: "download_${System.currentTimeMillis()}"

            val layout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                // Side padding is 20 dp converted to pixels, and the top padding is half that.
                val padding = (20 * resources.displayMetrics.density).toInt()
                val topPadding = (padding / 2).toInt()
                setPadding(padding, topPadding, padding, 0)
            }

            val input = EditText(requireContext())
            input.setText(fileName)
            input.setTextColor(Color.WHITE)

            // Selects the name up to its first dot, so "report.final.pdf" selects "report". A name
            // starting with a dot or having none gets fully selected.
            val extIndex = fileName.indexOf('.')
            if (extIndex > 0) {
                input.setSelection(0, extIndex)
            } else {
                input.selectAll()
            }

            val messy = listOf("Snagging a file? 👀", "Vibe check: Download? 📥", "Securing the bag 💼", "Incoming drop 🪂", "File acquired 🎯")
            val sneaky = listOf("Name it something you'll actually remember:", "What are we calling this masterpiece?", "Drop a custom name for this vibe:", "Label it before it gets lost in the sauce:", "Ready to drop this in your storage? Name it:")

            val dialog = AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(messy.random())
                .setMessage(sneaky.random())
                .setView(layout.apply { addView(input) })
                .setPositiveButton("Download") { _, _ ->
                    val finalName = input.text.toString().takeIf { it.isNotBlank() } ?: fileName
                    startDownloadService(url, finalName, resolvedMime, cookies)
                }
                .setNegativeButton("Cancel", null)
                .create()

            // The dark background keeps the white input text readable.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#1E1E1E")))
            dialog.show()

        } catch (e: Exception) {
            Log.e(TAG, "Failed to prep download", e)
            showSnackbar("Download prep failed: ${e.message}")
        }
    }

    /**
     * The user agent comes from this WebView, so the server sees the same agent as for the page.
     * On API 26 and above, the service starts as a foreground service.
     */
    private fun startDownloadService(url: String, fileName: String, mimeType: String, cookies: String?) {
        try {
            val intent = Intent(requireContext(), DownloadService::class.java).apply {
                putExtra("download_url", url)
                putExtra("file_name", fileName)
                putExtra("mime_type", mimeType)
                putExtra("download_cookies", cookies)
                putExtra("download_user_agent", webView?.settings?.userAgentString ?: "")
                action = "START_DOWNLOAD"
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(requireContext(), intent)
            } else {
                requireContext().startService(intent)
            }

            showSnackbar("Download started: $fileName")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start download service", e)
            showSnackbar("Download failed: ${e.message}")
        }
    }

    /**
     * Skipped when detached or incognito. The write runs on the IO dispatcher inside
     * lifecycleScope.
     */
    fun addToHistory(url: String, title: String?) {
        if (!isAdded || context == null) return
        if (isIncognito) return

        lifecycleScope.launch(Dispatchers.IO, block = SaveHistoryTask(this, title, url))
    }

    /**
     * Full-screen video is closed first, then WebView history is used. Returning false lets the
     * caller handle Back.
     */
    override fun onBackPressed(): Boolean {
        if (customView != null) {
            (webChromeClient as? WebFragmentChromeClient)?.onHideCustomView()
            return true
        }
        return webView?.let {
            if (it.canGoBack()) {
                it.goBack()
                true
            } else false
        } ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab id is read here, before the view exists, so onViewCreated can look up the same
        // WebView from the registry.
        arguments?.let { tabId = it.getString(ARG_TAB_ID) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container.
        _binding = FragmentWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The fragment may be a new one for a tab whose WebView is still alive in the registry, which
     * is why the already-loaded case is checked before any restore or load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (tabId == null) {
            // Without an id, a time-based one is made so the registry and the state file still
            // have a key.
            tabId = System.currentTimeMillis().toString()
        }

        webView = TabWebViewRegistry.getOrCreate(requireContext(), tabId!!)

        try {
            // Must be set before setupWebView, which reads isIncognito for storage, cache and
            // cookie settings.
            isIncognito = arguments?.getBoolean(ARG_INCOGNITO, false) ?: false
            launchOrigin = parseLaunchOrigin()
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing args", e)
        }

        (webView?.parent as? ViewGroup)?.removeView(webView)
        binding.webViewContainer.addView(webView)

        setupWebView()

        try {
            setupClickListeners()
            setupSwipeRefresh()

            val restoredUrl = webView?.url
            val originalUrl = webView?.originalUrl
            // A registry WebView already showing a real page is reused as is, without reloading.
            val isRestored = (restoredUrl != null && restoredUrl.isNotEmpty() && restoredUrl != "about:blank") ||
                             (originalUrl != null && originalUrl.isNotEmpty() && originalUrl != "about:blank")

            if (isRestored) {
                currentUrl = restoredUrl ?: originalUrl
                currentTitle = webView?.title
                updateTopBar()
            } else {
                // Otherwise, restore is tried from the saved Bundle, then from the disk file, and
                // only then is the URL argument loaded.
                var restored = false
                if (savedInstanceState != null) {
                    webView?.restoreState(savedInstanceState)
                    restored = webView?.url != null
                }

                if (!restored) {
                    restored = restoreWebViewStateFromDisk()
                }

                if (!restored) {
                    arguments?.getString(ARG_URL)?.let { url -> if (url.isNotEmpty()) loadUrl(url) }
                }
            }

            // Runs in every branch, so the tab manager learns the URL and title even when nothing
            // new loads.
            updateTabInManager()
            AdBlockManager.init(requireContext())
        } catch (e: Exception) {
            Log.e(TAG, "Error in onViewCreated", e)
        }
    }

    /**
     * Saves the preview and disk state while the view still exists, then flushes ad-block hits and
     * cookies so they persist if the process is killed.
     */
    override fun onPause() {
        super.onPause()

        tabId?.let { saveTabPreview(it) }
        saveWebViewStateToDisk()

        try {
            AdBlockManager.flushHits(requireContext())
        } catch (_: Exception) {}
        try {
            CookieManager.getInstance().flush()
        } catch (e: Exception) {
            Log.e(TAG, "Error flushing cookies", e)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Tabs switched by hide and show do not go through onPause, so hiding does the same saving
     * here. Showing resumes the WebView and its timers; resumeTimers affects every WebView in the
     * process.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            tabId?.let { saveTabPreview(it) }
            saveWebViewStateToDisk()
        } else {
            webView?.onResume(); webView?.resumeTimers(); updateTopBar()
            (activity as? MainActivity)?.showDynamicTopBarControls(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // A hidden tab does not take over the shared top bar or active-tab state.
        if (isHidden) return

        val launchIntent = requireActivity().intent
        if (launchIntent != null && launchIntent.getBooleanExtra("from_media_notification", false)) {
            // Removes the flag from the activity intent, so later resumes do not see the same
            // notification launch again.
            launchIntent.removeExtra("from_media_notification")
        }

        (activity as? MainActivity)?.let { mainActivity ->
            mainActivity.showDynamicTopBarControls(true)
            mainActivity.showBottomNavigation(false)
            // Marks this tab active in the tab manager without starting any navigation.
            tabId?.let { id ->
                mainActivity.tabManager.setActiveTabWithoutTriggeringNavigation(id)
            }
        }

        updateTopBar()
        updateDarkModeSettings()

        // Refresh dynamic intercept flags
        try {
            // Preference changes made elsewhere reach this tab each time it resumes.
            val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            cachedSecureDnsEnabled = prefs.getBoolean("secure_dns_enabled", false)
            cachedIpMaskingEnabled = prefs.getBoolean("ip_masking_enabled", true)
            AdBlockManager.refreshPrefs(requireContext())
        } catch (_: Exception) {}
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Stores the back/forward list in the fragment's Bundle, which onViewCreated reads
            // when the registry WebView has no page.
            webView?.saveState(outState)
        } catch (e: Exception) {
            Log.e(TAG, "Error saving WebView state", e)
        }
    }

    /**
     * Views are removed before the binding is dropped. The WebView is not destroyed; it stays in
     * the registry for this tab id.
     */
    override fun onDestroyView() {
        slowConnectionHandler.removeCallbacksAndMessages(null)
        binding.webViewContainer.removeAllViews()
        webView = null
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * An explicit origin wins. "from search" turns only DEFAULT into HOME_SEARCH. For example, no
     * origin plus the legacy "from_search" key gives HOME_SEARCH. An unknown origin name gives
     * DEFAULT.
     */
    private fun parseLaunchOrigin(): NavigationOrigin {
        val fromSearch = arguments?.getBoolean(ARG_FROM_SEARCH, false) == true || arguments?.getBoolean("from_search", false) == true
        val originName = arguments?.getString(ARG_ORIGIN)
        val parsedOrigin = originName?.let { runCatching { NavigationOrigin.valueOf(it) }.getOrNull() } ?: NavigationOrigin.DEFAULT
        return if (fromSearch && parsedOrigin == NavigationOrigin.DEFAULT) NavigationOrigin.HOME_SEARCH else parsedOrigin
    }

    /**
     * Pushes the current URL, or an empty string, and the back and forward availability to
     * MainActivity. It does nothing when the host is another activity.
     */
    fun updateTopBar() {
        try {
            val mainActivity = activity as? MainActivity
            mainActivity?.updateTopBarUrl(currentUrl ?: "")
            mainActivity?.updateTopBarNavigationState(canGoBack(), canGoForward())
        } catch (e: Exception) {
            Log.e(TAG, "Error updating top bar", e)
        }
    }

    /**
     * Needs an activity, a tab id and a URL. The title falls back to the host.
     */
    fun updateTabInManager() {
        try {
            val mainActivity = activity as? MainActivity ?: return
            val id = tabId ?: return
            val url = currentUrl ?: return
            val title = currentTitle ?: extractTitleFromUrl(url)
            mainActivity.tabManager?.updateTab(id, url, title, currentFavicon)
        } catch (e: Exception) {
            Log.e(TAG, "Error updating tab in manager", e)
        }
    }

    /**
     * When enabled, system bars can return temporarily with a swipe. Disabling shows them again.
     */
    fun setImmersiveMode(enabled: Boolean) {
        val window = activity?.window ?: return
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        if (enabled) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun clearCache() {
        webView?.clearCache(true)
    }

    /**
     * Called by WebFragmentChromeClient on the IO dispatcher when the page reports its icon;
     * FaviconSaver writes the file and refreshes the tab entry.
     */
    suspend fun saveTabFavicon(tabId: String, icon: Bitmap) {
        FaviconSaver(this, tabId, icon).save()
    }

    /**
     * Skipped when the view is gone or the WebView has not been measured yet.
     */
    fun saveTabPreview(tabId: String) {
        if (_binding == null) return
        val wv = webView ?: return

        if (wv.width <= 0 || wv.height <= 0) return

        var bitmap: Bitmap? = null
        try {
            bitmap = Bitmap.createBitmap(
                wv.width,
                wv.height,
                Bitmap.Config.ARGB_8888
            )

            val canvas = android.graphics.Canvas(bitmap)
            val prefs = context?.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val isDark = prefs?.getBoolean("dark_mode", false) ?: false
            // The background is painted first so transparent parts of the page match the theme
            // instead of staying transparent.
            canvas.drawColor(
                if (isDark) android.graphics.Color.parseColor("#121212") else android.graphics.Color.WHITE
            )

            wv.draw(canvas)

            // For example, a 1080×2340 WebView gives a ratio of about 2.167, so the preview is
            // 400×866.
            val targetWidth = 400
            val aspectRatio = wv.height.toFloat() / wv.width.toFloat()
            val targetHeight = (targetWidth * aspectRatio).toInt()
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)

            // createScaledBitmap may return the source bitmap when the size is unchanged, so the
            // full bitmap is recycled only when a new one was made. The scaled bitmap belongs to
            // SaveTabPreviewTask.
            if (scaledBitmap != bitmap) {
                bitmap.recycle()
            }
            bitmap = null

            lifecycleScope.launch(Dispatchers.IO, block = SaveTabPreviewTask(this, tabId, scaledBitmap))

        } catch (e: Exception) {
            Log.e(TAG, "Error capturing preview", e)
            bitmap?.recycle()
        }
    }

    /**
     * Incognito tabs are always dark. The flag is read from the arguments, so this works even
     * before isIncognito is set. Both the platform setting and the compat settings are applied
     * where available, and any failure is ignored.
     */
    fun updateDarkModeSettings() {
        try {
            if (_binding == null) return
            val wv = webView ?: return
            val isIncognitoTab = arguments?.getBoolean(ARG_INCOGNITO, false) ?: false

            val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val isDarkModeEnabled = prefs.getBoolean("dark_mode", false)
            val darkModeEnabled = isDarkModeEnabled

            wv.settings.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    forceDark = if (darkModeEnabled || isIncognitoTab) {
                        WebSettings.FORCE_DARK_ON
                    } else {
                        WebSettings.FORCE_DARK_OFF
                    }
                }

                if (isIncognitoTab) {
                    try {
                        // A black background avoids a white flash behind dark pages in incognito
                        // tabs.
                        wv.setBackgroundColor(Color.BLACK)
                    } catch (_: Exception) {}
                }
                if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(this, darkModeEnabled || isIncognitoTab)
                }
                if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                    WebSettingsCompat.setForceDark(
                        this,
                        if (darkModeEnabled || isIncognitoTab) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF
                    )
                }
            }
        } catch (_: Exception) {
        }
    }
}
