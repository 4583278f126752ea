/*
 * Intercepts WebView navigations and sends each URL to the hosting MainActivity as a new tab, then
 * destroys the popup WebView a little later, since its page now lives in the new tab. Requests
 * without a URL string are left to the WebView's own loading.
 */
package com.app.chromux;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

// Opens every navigated URL in a new tab of the main activity instead of loading it here.
public final class NewTabWebViewClient extends WebViewClient {
    public static final int KIND = 0;
    public final WebFragment fragment;
    public final WebView webView;

    public NewTabWebViewClient(WebFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url;
        if (request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                url = uri.toString();
                if (url != null) {
                    try {
                        WebFragment webFragment = this.fragment;
                        FragmentActivity activity = webFragment.getActivity();
                        MainActivity mainActivity = null;
                        // When the fragment is detached or hosted by another activity, no tab is
                        // added, yet the URL is still claimed and the delayed action still runs.
                        if (activity instanceof MainActivity) {
                            mainActivity = (MainActivity) activity;
                        }
                        if (mainActivity != null) {
                            mainActivity.addNewTab(url, "New Tab");
                        }
                    } catch (Exception e) {
                        // A failure while adding the tab is logged rather than rethrown, so the
                        // delayed post and the true return still happen.
                        Log.e("WebFragment", "Error opening new tab", e);
                    }
                    // Follow-up action on the stored WebView after a short delay.
                    Looper mainLooper = Looper.getMainLooper();
                    // The popup WebView is never shown, so it is destroyed on the main thread 500
                    // ms later to free it.
                    final WebView popup = this.webView;
                    new Handler(mainLooper).postDelayed(popup::destroy, 500L);
                    // Returning true stops this WebView from loading the URL itself, so it stays
                    // on its current page.
                    return true;
                }
            }
        }
        // Reached only when the request, its Uri or the Uri's string is null, letting the WebView
        // load as usual.
        return false;
    }
}
