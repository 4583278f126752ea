package unnamed

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.chromux.MainActivity
import com.app.chromux.WebFragment

/**
 * Keeps only bypassUrl as its own state; the loading flags, views, timers and registries it
 * updates all belong to the fragment or to shared objects such as AdBlockManager and
 * TabWebViewRegistry.
 */
class FragmentWebViewClient(val fragment: WebFragment) : WebViewClient() {

    /**
     * The script is one self-invoking function guarded by a window flag. Evaluating it again on
     * the same document, from onPageFinished or any doUpdateVisitedHistory call, returns at once
     * instead of stacking observers and timers. A full page load gives a fresh window, so the
     * script arms itself again there.
     */
    companion object {
        // YouTube ad skipper, injected on page load and on SPA navigation
        private const val AD_SKIPPER_SCRIPT = """
        (function() {
            // Prevent duplicate injection on SPA navigation
            if (window.__chromuxAdSkipperActive) return;
            window.__chromuxAdSkipperActive = true;
            
            const adSelectors = [
                '.ytp-ad-skip-button', 
                '.ytp-ad-skip-button-modern', 
                '.videoAdUiSkipButton', 
                '.ytp-skip-ad-button',
                '.ytp-ad-overlay-close-button',
                '.ytm-skip-ad-button-renderer',
                '.ytm-ad-skip-button-container',
                '.ytm-ad-overlay-close-button'
            ];

            function skipAd() {
                for (const selector of adSelectors) {
                    const btn = document.querySelector(selector);
                    if (btn) {
                        btn.click();
                        console.log('Chromux: Ad Skipped via ' + selector);
                        return true;
                    }
                }
                return false;
            }

            function fastForwardAd() {
                const video = document.querySelector('video');
                const player = document.querySelector('#movie_player') || document.querySelector('.html5-video-player');
                
                if (video && player) {
                    const isAdPlaying = player.classList.contains('ad-showing') || player.classList.contains('ad-interrupting');
                    if (isAdPlaying) {
                        video.playbackRate = 16.0;
                        video.muted = true;
                        if (video.currentTime > 5 && !skipAd()) {
                            video.currentTime = video.duration;
                        }
                    } else {
                        // Restore state only if we modified it
                        if (video.playbackRate > 8.0) video.playbackRate = 1.0;
                        if (video.muted && video.volume > 0) video.muted = false; 
                    }
                }
            }
            
            // Check if ad is currently active
            function isAdActive() {
                const player = document.querySelector('#movie_player') || document.querySelector('.html5-video-player');
                return player && (player.classList.contains('ad-showing') || player.classList.contains('ad-interrupting'));
            }

            // 1. MutationObserver for efficient detection
            const observer = new MutationObserver((mutations) => {
                for (const mutation of mutations) {
                    if (mutation.type === 'childList' || mutation.type === 'attributes') {
                         skipAd();
                         fastForwardAd();
                    }
                }
            });
            
            const config = { childList: true, subtree: true, attributes: true, attributeFilter: ['class', 'style'] };
            const target = document.body;
            
            if (target) {
                observer.observe(target, config);
            } else {
                document.addEventListener('DOMContentLoaded', () => {
                     observer.observe(document.body, config);
                });
            }

            // 2. CSS Hiding (Static Ads)
            try {
                const style = document.createElement('style');
                style.innerHTML = `
                    .ytp-ad-overlay-container, 
                    .ytp-ad-image-overlay,
                    .ytm-promoted-sparkles-web-renderer,
                    .ytm-promoted-video-renderer,
                    .ytm-ad-group-renderer,
                    .ad-container,
                    ytd-display-ad-renderer,
                    #masthead-ad { display: none !important; }
                `;
                document.head.appendChild(style);
            } catch(e) {}

            // 3. Smart Fallback: Only poll when an ad is detected, then stop
            // This saves battery vs the old always-on setInterval
            let adCheckInterval = null;
            
            function startAdPolling() {
                if (adCheckInterval) return; // Already polling
                adCheckInterval = setInterval(() => {
                    skipAd();
                    fastForwardAd();
                    // Stop polling if no ad is active anymore
                    if (!isAdActive()) {
                        clearInterval(adCheckInterval);
                        adCheckInterval = null;
                    }
                }, 500);
            }
            
            // Periodic light check (every 3s) just to detect ad START, then hand off to fast polling
            setInterval(() => {
                if (isAdActive()) {
                    startAdPolling();
                }
            }, 3000);
            
        })();
    """
    }

    // URL the user chose to open despite HTTPS-only mode
    var bypassUrl: String? = null

    private fun showInsecureWarning(url: String) {
        AlertDialog.Builder(fragment.context)
            .setTitle("Insecure Connection blocked")
            .setMessage("You are trying to visit an insecure HTTP site.\nAttackers can see your activity.\n\nURL: $url")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Go Back") { dialog, _ ->
                dialog.dismiss()
            }
            .setNeutralButton("Proceed Anyway (Unsafe)") { _, _ ->
                bypassUrl = url
                // Removes the tab's entry from TabWebViewRegistry before loading, the same step
                // onRenderProcessGone takes before its own reload.
                if (fragment.tabId != null) TabWebViewRegistry.removeWebView(fragment.tabId!!)
                fragment.loadUrl(url)
            }
            .show()
    }

    /**
     * Runs the HTTPS-only gate before any UI change, so a blocked page never shows the progress
     * bar or the overlay. Any other page is marked as loading and shows progress. Pages that are
     * not local also get the pulsing overlay and a 5000 ms slow-connection callback.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // HTTPS-Only Mode Check
        val prefs = fragment.context?.getSharedPreferences("ChromuxSettings", android.content.Context.MODE_PRIVATE)
        // With no context, prefs is null, and null == true is false, so the check is skipped and
        // the page is not blocked.
        if (prefs?.getBoolean("https_only_mode", false) == true) {
            if (url != null && url.startsWith("http://") && url != bypassUrl) {
                 view?.stopLoading()
                 showInsecureWarning(url)
                 return
            }
        }

        super.onPageStarted(view, url, favicon)
        
        fragment.isLoading = true
        // currentUrl is the value onRenderProcessGone reloads after a crash, so it is set when a
        // load starts as well as when it finishes.
        fragment.currentUrl = url
        val b = fragment._binding
        b?.progressBar?.visibility = View.VISIBLE

        // Stop pull-to-refresh animation when new URL starts loading
        b?.swipeRefresh?.isRefreshing = false
        
        if (url != null && url.startsWith("home://")) {
            fragment.slowConnectionHandler.removeCallbacksAndMessages(null)
        } else if (url != null && url.startsWith("file:///android_asset/")) {
            fragment.slowConnectionHandler.removeCallbacksAndMessages(null)
        } else {
            // Show a subtle loading overlay for navigation clarity and start slow connection timer
            b?.loadingOverlay?.let { overlay ->
                (overlay.tag as? ObjectAnimator)?.cancel()
                // Any pulse left from an earlier navigation is cancelled through the animator kept
                // in the overlay's tag. Alpha is then reset to 1, so the overlay starts fully
                // visible.
                overlay.alpha = 1f
                overlay.visibility = View.VISIBLE
            }
            // Reset overlay text to generic "Loading page…" on each new navigation
            b?.txtLoadingStatus?.text = "Loading page…"
            b?.txtSlowHint?.visibility = View.GONE
            fragment.overlayShownAt = System.currentTimeMillis()
            // Start gentle pulse animation
            b?.loadingOverlay?.let { overlay ->
                val pulse = ObjectAnimator.ofFloat(overlay, "alpha", 0.6f, 1f).apply {
                    // Alpha swings from 0.6 to 1 over 1200 ms and back again, with no end, until
                    // the animator is cancelled through the tag.
                    duration = 1200
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                }
                // Storing the animator in the view's tag is what lets the next onPageStarted find
                // it and cancel it.
                overlay.tag = pulse
            }
            // Clearing every pending callback before posting keeps at most one timer per
            // navigation. slowConnectionRunnable runs 5000 ms after the page starts unless
            // something clears the handler first.
            fragment.slowConnectionHandler.removeCallbacksAndMessages(null)
            fragment.slowConnectionHandler.postDelayed(fragment.slowConnectionRunnable, 5000)
        }
        
        // Reset permission indicators on new page load
        (fragment.activity as? MainActivity)?.updatePermissionIndicators(false, false)
        
        // Called last, after isLoading and currentUrl are set, so the top bar sees the new
        // navigation's state.
        fragment.updateTopBar()
    }

    /**
     * Clears the loading UI, records history, then injects page scripts, refreshes the tab and
     * runs any deferred media action. Each injection sits in its own try block.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        fragment.isLoading = false
        fragment.currentUrl = url
        val b = fragment._binding
        b?.progressBar?.visibility = View.GONE
        b?.swipeRefresh?.isRefreshing = false
        fragment.hideLoadingOverlay()

        // Record in history
        if (url != null) {
            // view.title may be null; the URL is recorded in history either way.
            fragment.addToHistory(url, view?.title)
        }

        // --- Fingerprinting Protection ---
        try {
            // Returning on a null context ends onPageFinished here. The ad-skipper injection, the
            // top-bar and tab updates, and the pending media action below are then skipped as
            // well.
            val context = fragment.context ?: return
            val prefs = context.getSharedPreferences("ChromuxSettings", android.content.Context.MODE_PRIVATE)
            // This is off by default. The script is injected only when fingerprinting_protection
            // has been set true in the same preferences file that the HTTPS-only check reads.
            if (prefs.getBoolean("fingerprinting_protection", false)) {
                 // Aggressive protection for maximum privacy
                 val fpScript = """(function() {
    try {
        // 1. Spoof Timezone to UTC
        const originalResolvedOptions = Intl.DateTimeFormat.prototype.resolvedOptions;
        Intl.DateTimeFormat.prototype.resolvedOptions = function() {
            const options = originalResolvedOptions.call(this);
            options.timeZone = 'UTC';
            return options;
        };
        
        // 2. Advanced Canvas Fingerprint Spoofing
        const injectCanvasNoise = function() {
            const noiseSeed = Math.random(); // Unique noise per page load
            
            // Helper: subtly modify image data to change hash without visible impact
            const modifyImageData = function(imageData) {
                for (let i = 0; i < imageData.data.length; i += 4) {
                    // Subtly alter the R channel for a few pixels based on the random seed
                    if (i % 17 === 0) {
                        imageData.data[i] = imageData.data[i] + (noiseSeed > 0.5 ? 1 : -1);
                    }
                }
                return imageData;
            };

            // Intercept getImageData (The primary way sites generate hashes)
            const openGetImageData = CanvasRenderingContext2D.prototype.getImageData;
            Object.defineProperty(CanvasRenderingContext2D.prototype, 'getImageData', {
                value: function() {
                    const imageData = openGetImageData.apply(this, arguments);
                    return modifyImageData(imageData);
                }
            });

            // Intercept toDataURL
            const openToDataURL = HTMLCanvasElement.prototype.toDataURL;
            Object.defineProperty(HTMLCanvasElement.prototype, 'toDataURL', {
                value: function() {
                    const context = this.getContext('2d');
                    if (context) {
                        // Introduce noise by slightly altering a pixel before encoding
                        context.fillStyle = 'rgba(' + Math.floor(noiseSeed * 255) + ', 255, 255, 0.01)';
                        context.fillRect(0, 0, 1, 1);
                    }
                    return openToDataURL.apply(this, arguments);
                }
            });

            // Intercept toBlob
            const openToBlob = HTMLCanvasElement.prototype.toBlob;
            if (openToBlob) {
                Object.defineProperty(HTMLCanvasElement.prototype, 'toBlob', {
                    value: function() {
                        const context = this.getContext('2d');
                        if (context) {
                            context.fillStyle = 'rgba(255, ' + Math.floor(noiseSeed * 255) + ', 255, 0.01)';
                            context.fillRect(0, 0, 1, 1);
                        }
                        return openToBlob.apply(this, arguments);
                    }
                });
            }
        };
        
        injectCanvasNoise();
    } catch(e) {}
})();"""
                 // The script makes the page report UTC as its time zone and wraps the canvas
                 // getImageData, toDataURL and toBlob methods. getImageData moves the red byte by
                 // +1 or -1 (from the per-load seed) at every index divisible by 17. Since i steps
                 // by 4, that means i = 0, 68, 136 and so on. The two export methods first paint a
                 // nearly transparent 1×1 pixel at the origin.
                 if (view != null) {
                     view.evaluateJavascript(fpScript, null)
                 }
            }
        } catch (e: Exception) {
            // A failure is logged and the method carries on with the remaining steps.
            android.util.Log.e("WebFragment", "Error injecting FP script", e)
        }

        // YouTube ad skipper injection (mobile + CSS + observer)
        // Runs after the document is loaded; SPA navigations are covered by doUpdateVisitedHistory
        if (url != null && (url.contains("youtube.com"))) {
            // Needs both "youtube.com" somewhere in the URL and the youtubeAdBlockingEnabled flag.
            // The script's window flag makes repeated injection into one document do nothing.
            if (AdBlockManager.youtubeAdBlockingEnabled && view != null) {
                try {
                    // In the page, the script clicks the first matching skip or close button.
                    // While the player carries an ad-showing or ad-interrupting class, it mutes
                    // the video and plays it at 16x. Once past 5 s, it jumps to the end if no
                    // button was clicked. A body MutationObserver, a 3 s check and a 500 ms poll
                    // drive these steps, and the poll stops when the ad ends.
                    view.evaluateJavascript(AD_SKIPPER_SCRIPT, null)
                } catch (e: Exception) {}
            }
        }
        
        // Both refreshes run after isLoading is cleared and currentUrl is set to the finished URL.
        fragment.updateTopBar()
        fragment.updateTabInManager()

        // Execute pending media action
        fragment.pendingMediaAction?.let { action ->
            Handler(Looper.getMainLooper()).postDelayed({
                // Runs 500 ms after load on the main looper. The field is nulled right after
                // posting, so another onPageFinished inside that window does not queue the action
                // a second time.
                fragment.handleMediaAction(action)
            }, 500)
            fragment.pendingMediaAction = null
        }
    }

    /**
     * Called for any failed resource, so the loading UI is reset on every error. Only main-frame
     * failures replace the page with the bundled error page.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        super.onReceivedError(view, request, e)
        fragment.isLoading = false
        fragment._binding?.progressBar?.visibility = View.GONE
        fragment._binding?.swipeRefresh?.isRefreshing = false
        fragment.hideLoadingOverlay()
        android.util.Log.e("WebFragment", "WebView error: ${e?.description}")

        // Subresource errors stop here; the current page stays and only the UI reset above
        // applies.
        if (request?.isForMainFrame == true) {
            try {
                val description = e?.description?.toString() ?: "Unable to connect"
                val errorCode = e?.errorCode?.toString() ?: "UNKNOWN"
                val requestUrl = request.url?.toString() ?: ""
                
                // Description and URL are percent-encoded so that an & or ? inside them cannot
                // split the query string. The error code is an integer and goes in as it is.
                val encodedDesc = android.net.Uri.encode(description)
                val encodedUrl = android.net.Uri.encode(requestUrl)
                
                val errorPageUrl = "file:///android_asset/error_page.html?desc=$encodedDesc&code=$errorCode&url=$encodedUrl"
                view?.loadUrl(errorPageUrl)
            } catch (ex: Exception) {
                 android.util.Log.e("WebFragment", "Error loading custom error page", ex)
                 // Falls back to a snackbar when building or loading the error URL throws.
                 fragment.showSnackbar("Failed to load page")
            }
        }
    }

    /**
     * Every certificate error cancels the request and there is no path to proceed. The page or
     * resource does not load, and the user only sees a snackbar.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
        // Block connections with invalid SSL certificates
        handler?.cancel()
        android.util.Log.e("WebFragment", "SSL certificate error blocked: ${e?.toString()}")
        fragment.showSnackbar("SSL Certificate Error: Connection Blocked")
    }

    /**
     * Returning true tells WebView the app handled the loss, so the app process keeps running. The
     * dead WebView is discarded and detached from the registry, and the last known URL is reloaded
     * on a later main-loop turn.
     */
    override fun onRenderProcessGone(view: WebView?, detail: android.webkit.RenderProcessGoneDetail?): Boolean {
        // didCrash exists only from API 26 (O). Older devices report false, which here only
        // changes the log line.
        val didCrash = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            detail?.didCrash() ?: false
        } else {
            false
        }

        android.util.Log.e("WebFragment", "WebView render process gone! crashed=$didCrash, url=${fragment.currentUrl}")

        // Without a tab id or a URL there is nothing to reload. The method still returns true but
        // skips the cleanup and the reload.
        val savedTabId = fragment.tabId ?: return true
        val savedUrl = fragment.currentUrl ?: return true

        // Clean up the crashed WebView to free resources
        try {
            // The old WebView is detached from its parent, cleared and destroyed. Each step has
            // its own try so one failure does not stop the next, and then the fragment's reference
            // is nulled.
            val crashedWebView = fragment.webView
            if (crashedWebView != null) {
                (crashedWebView.parent as? android.view.ViewGroup)?.removeView(crashedWebView)
                try { crashedWebView.removeAllViews() } catch (_: Exception) {}
                try { crashedWebView.destroy() } catch (_: Exception) {}
            }
            // Drop the reference to the destroyed WebView
            fragment.webView = null
        } catch (ex: Exception) {}

        // Remove the crashed WebView from registry so new one is created
        val registeredWebView = TabWebViewRegistry.webViews.remove(savedTabId)
        // If the registered WebView was built on a MutableContextWrapper, that wrapper's base
        // context is switched to the application context before the view is let go.
        if (registeredWebView != null) {
            try {
                // Point the wrapper back at the application context
                (registeredWebView.context as? MutableContextWrapper)
                    ?.setBaseContext(registeredWebView.context.applicationContext)
            } catch (_: Exception) {}
        }

        // Reload the URL in a fresh WebView on the main thread. Posting defers the reload until
        // this callback has returned; WebTask then takes a new WebView for the tab from the
        // registry, attaches and sets it up, loads savedUrl and tells the user.
        android.os.Handler(android.os.Looper.getMainLooper()).post(WebTask(savedTabId, savedUrl, 2, fragment))
        return true // We handled the crash
    }

    /**
     * Fires when the visited history changes, so youtube.com navigations that change the URL get
     * the ad-skipper script too. The script's window flag turns repeats on the same document into
     * no-ops.
     */
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)

        // YouTube Special Handling (SPA)
        if (url != null && (url.contains("youtube.com"))) {
            if (AdBlockManager.youtubeAdBlockingEnabled && view != null) {
                try {
                    view.evaluateJavascript(AD_SKIPPER_SCRIPT, null)
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Runs for every request, main frame and subresource alike, and decides in order. Bot-check
     * URLs pass through untouched. Blocked non-main-frame requests get an empty body. GET requests
     * are fetched through SecureDnsHelper when secure DNS is on. Otherwise super's result is
     * returned and WebView loads the URL itself.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request == null) return null
        val url = request.url.toString()
        val isMainFrame = request.isForMainFrame

        // Skip static resource bypass for CAPTCHA / bot-check pages
        val lowerUrl = url.lowercase()
        // This is a substring test on the whole lowercased URL. Any URL with one of these words in
        // its path or query also skips both ad blocking and the secure-DNS fetch.
        if (lowerUrl.contains("challenge") || lowerUrl.contains("captcha") ||
            lowerUrl.contains("cloudflare") || lowerUrl.contains("turnstile")) {
            return null // Pass CAPTCHA requests through untouched for Android WebView
        }

        // Ad Blocking (Pattern Matching + Safe Whitelist)
        if (AdBlockManager.enabled) {
            if (url.isNotEmpty()) {
                var blockRequest = false
                try {
                    // Hosts are lowercased, so cache keys and list lookups ignore case. A URL that
                    // parses with no host skips blocking altogether.
                    val host = android.net.Uri.parse(url).host?.lowercase()
                    if (host != null) {
                        // 1. Check Cache
                        // blockCache stores one decision per host. The URL patterns decide per
                        // request, so a cached "not blocked" is checked again for a URL that
                        // matches one, and a pattern match is not cached.
                        val cached = AdBlockManager.blockCache[host]?.takeIf { it || AdBlockManager.adUrlPatterns.none { p -> url.contains(p) } }
                        val isBlocked = cached ?: run {
                            // Determine initial block status
                            var blocked = false
                            
                            // 1. Safe Whitelist (Exclude critical functional services from blocking)
                            val isSafeService = host.contains("ytimg.com") || host.contains("ggpht.com") ||
                                                host.contains("googleapis.com") || host.contains("gstatic.com") ||
                                                host.contains("googlevideo.com") ||
                                                // OAuth/login — must not be blocked
                                                host.contains("accounts.google") || host.contains("oauth") ||
                                                // Mozilla CDN hosts
                                                host.endsWith(".cdn.mozilla.net") ||
                                                // CAPTCHA / bot-check providers — never block these
                                                host.contains("recaptcha") || host.contains("hcaptcha")
                            
                            // The allow-list uses substring tests plus one endsWith suffix. A host
                            // with "oauth" anywhere in its name, for example, is never blocked.
                            if (isSafeService) {
                                blocked = false
                                AdBlockManager.blockCache.put(host, blocked)
                                // Skip further checks
                            } else {
                                // 2. Explicit List Checks
                                if (AdBlockManager.adHosts.contains(host)) {
                                    // The toggle's value at the first lookup is what gets cached
                                    // for this host. Later requests read that cached value instead
                                    // of the current toggle.
                                    blocked = AdBlockManager.adBlockingEnabled
                                    AdBlockManager.blockCache.put(host, blocked)
                                } else if (AdBlockManager.youtubeAdHosts.contains(host)) {
                                    blocked = AdBlockManager.youtubeAdBlockingEnabled
                                    AdBlockManager.blockCache.put(host, blocked)
                                } else {
                                    // 3. Pattern Matching & Heuristic Matching
                                    if (AdBlockManager.seenUrls.contains(host)) {
                                        // A host found in seenUrls is blocked whatever the
                                        // adBlockingEnabled toggle says.
                                        blocked = true
                                        AdBlockManager.blockCache.put(host, blocked)
                                    } else if (AdBlockManager.adUrlPatterns.any { url.contains(it) }) {
                                        blocked = true
                                    } else {
                                        // 4. Heuristic: Check parent domains (Robust safety for part.example.com)
                                        // Only applies if we haven't blocked yet
                                        var tempHost: String = host
                                        // Drops one leading label per pass. For example,
                                        // a.b.example.com checks b.example.com, then example.com,
                                        // then com. The exact host was already checked above.
                                        while (tempHost.contains(".")) {
                                            tempHost = tempHost.substringAfter(".")
                                            if (AdBlockManager.seenUrls.contains(tempHost)) {
                                                blocked = true
                                                AdBlockManager.blockCache.put(host, true)
                                                break // Found a blocked parent
                                            }
                                        }
                                        
                                        if (!blocked) {
                                            // No match found (active set or heuristic)
                                            AdBlockManager.blockCache.put(host, false)
                                        }
                                    }
                                }
                            }
                            // The run block's value becomes isBlocked for a host that was not
                            // cached.
                            blocked
                        }

                        // Prevent main-frame blocking (don't break navigation)
                        // If main frame, we simply don't block it (fallthrough) to try to render the page
                        blockRequest = isBlocked && !isMainFrame
                    }
                } catch (e: Exception) {
                    // Ignore parsing errors
                }

                // Main-frame requests never get the empty body, even for blocked hosts, so
                // navigating straight to such a host still loads it. Each hit bumps pendingHits. A
                // flush happens at 100 pending hits or once more than 30000 ms have passed since
                // lastFlushMillis, so the 100th hit flushes even 2 s after the previous flush.
                if (blockRequest) {
                    // Update statistics (bounded + batched)
                    fragment.context?.let { ctx ->
                        val count = AdBlockManager.pendingHits.incrementAndGet()
                        val now = System.currentTimeMillis()
                        // Flush every 100 blocks OR every 30 seconds
                        if (count >= 100 || (now - AdBlockManager.lastFlushMillis) > 30_000L) {
                            AdBlockManager.flushHits(ctx)
                        }
                    }
                    val empty = "".toByteArray()
                    // An empty text/plain body answers the blocked request. Without a context the
                    // hit is not counted, but the request is still blocked.
                    return WebResourceResponse("text/plain", "utf-8", empty.inputStream())
                }
            }
        }

        // DNS Routing (OkHttp intercepting)
        if (fragment.cachedSecureDnsEnabled && request.method == "GET") {
            // Only GET is fetched here because WebResourceRequest exposes headers but no body.
            // OkHttp's execute() blocks the calling thread until the response headers arrive.
            var response: okhttp3.Response? = null
            try {
                val client = SecureDnsHelper.getClient()
                
                // Cookies come from WebView's CookieManager, and any Cookie header in the request
                // is dropped, so exactly one Cookie header is sent.
                val cookie = android.webkit.CookieManager.getInstance().getCookie(url)
                val reqBuilder = okhttp3.Request.Builder().url(url)
                if (cookie != null) {
                    reqBuilder.addHeader("Cookie", cookie)
                }
                val reqHeaders = request.requestHeaders
                if (reqHeaders != null) {
                    for ((key, value) in reqHeaders) {
                        if (!key.equals("Cookie", ignoreCase = true)) {
                            reqBuilder.addHeader(key, value)
                        }
                    }
                }
                
                response = client.newCall(reqBuilder.build()).execute()
                
                val cookieManager = android.webkit.CookieManager.getInstance()
                // Every Set-Cookie in the response is written back to CookieManager, even for
                // error statuses. WebView and these fetches therefore share one cookie store.
                response.headers("Set-Cookie").forEach { cookieStr ->
                    cookieManager.setCookie(url, cookieStr)
                }
                
                // A response that is neither successful nor a redirect is closed and falls through
                // to super, so WebView fetches that URL again itself.
                if (response.isSuccessful || response.isRedirect) {
                    val contentType = response.header("content-type", "text/plain")
                    val mimeType = contentType?.substringBefore(";") ?: "text/plain"
                    // From "text/html; charset=ISO-8859-1" this gives MIME type "text/html" and
                    // encoding "ISO-8859-1". With no charset parameter, the encoding defaults to
                    // "utf-8".
                    val encoding = contentType?.substringAfter("charset=", "utf-8")?.substringBefore(";") ?: "utf-8"
                    
                    // Filter out Set-Cookie headers (cookies were stored in CookieManager above)
                    val safeHeaders = mutableMapOf<String, String>()
                    // Headers are copied into a map, so a repeated header name keeps only its last
                    // value. Set-Cookie is left out because it was already stored above.
                    for ((key, value) in response.headers) {
                        if (!key.equals("Set-Cookie", ignoreCase = true)) {
                            safeHeaders[key] = value
                        }
                    }
                    
                    // Clean message to printable ASCII
                    val safeMessage = response.message.replace(Regex("[^\\x20-\\x7E]"), "").trim().ifEmpty { "OK" }
                    
                    // The reason phrase is cut down to the characters 0x20 to 0x7E, and "OK" is
                    // used when nothing remains, because WebResourceResponse does not accept an
                    // empty reason phrase.
                    val responseStream: java.io.InputStream
                    val rawStream = response.body?.byteStream()
                    if (rawStream != null) {
                        // The body stream is wrapped together with its response and the response
                        // is not closed here, because WebView reads the body after this method
                        // returns. When there is no body, the response is closed at once and an
                        // empty stream is returned.
                        responseStream = ResponseBodyInputStream(rawStream, response)
                    } else {
                        response.close()
                        responseStream = java.io.ByteArrayInputStream(ByteArray(0))
                    }
                    
                    return WebResourceResponse(mimeType, encoding, response.code, safeMessage, safeHeaders, responseStream)
                } else {
                    response.close()
                }
            } catch (e: Exception) {
                // Any network or parsing failure closes whatever response was obtained and falls
                // through to super, so WebView loads the URL over its own network stack.
                response?.close()
            }
        }

        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returning true cancels WebView's own navigation; false lets it load. The checks run in
     * order: file URLs first, then the HTTPS-only check, which also sees redirects, then non-web
     * schemes handed to other apps.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false

        // Handle local files - allow internal assets, block others (Privacy Hardening)
        if (url.startsWith("file://")) {
            return !url.startsWith("file:///android_asset/")
        }

        // HTTPS-Only Mode Check (also covers redirects)
        val prefs = fragment.context?.getSharedPreferences("ChromuxSettings", android.content.Context.MODE_PRIVATE)
        if (prefs?.getBoolean("https_only_mode", false) == true) {
            // There is no stopLoading call here, since returning true already cancels this
            // navigation. The same exact-match bypassUrl exemption applies.
            if (url.startsWith("http://") && url != bypassUrl) {
                 showInsecureWarning(url)
                 return true
            }
        }

        // Anything that is not http or https, such as mailto: or tel:, is offered to another app
        // through ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets that app start in its own task.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            try {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActivity(intent)
                return true
            } catch (e: android.content.ActivityNotFoundException) {
                // Handle Intent URL fallback (e.g. intent://...)
                if (url.startsWith("intent://")) {
                    try {
                        val intent = android.content.Intent.parseUri(url, android.content.Intent.URI_INTENT_SCHEME)
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        val fallbackScheme = fallbackUrl?.let { android.net.Uri.parse(it).scheme?.lowercase() }
                        if (fallbackUrl != null && (fallbackScheme == "http" || fallbackScheme == "https")) {
                            // Load the web fallback URL in the WebView instead
                            view?.loadUrl(fallbackUrl)
                            return true
                        }
                    } catch (ex: Exception) {
                         android.util.Log.e("WebFragment", "Error parsing intent fallback URL", ex)
                    }
                }
                fragment.showSnackbar("No app found to open this link")
                // The navigation is consumed even when nothing opened, so the WebView never tries
                // to render the custom scheme itself.
                return true
            } catch (e: Exception) {
                android.util.Log.e("WebFragment", "Unexpected error handling protocol: $url", e)
                fragment.showSnackbar("Failed to open link")
                return true
            }
        }
        // http and https URLs that passed the checks above load in this WebView.
        return false
    }
}
