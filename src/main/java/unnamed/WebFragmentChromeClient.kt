/*
 * Connects a WebView's chrome events to the hosting WebFragment: progress and title updates,
 * favicon saving, full-screen custom views, popup windows, and camera, microphone and location
 * prompts. Every handler reads or writes fields on the fragment, so the fragment holds all shared
 * state. onShowCustomView sets customView, customViewCallback and fullscreenContainer, and
 * onHideCustomView clears them. The permission path parks pendingPermissionRequest before
 * launching the system request and clears it in the result callback. Web permission requests
 * always pass through an in-app dialog first, and a second path asks Android for the permission
 * when the app lacks it.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.app.chromux.MainActivity
import com.app.chromux.NewTabWebViewClient
import com.app.chromux.WebFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebFragmentChromeClient(val fragment: WebFragment) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        with(fragment) {
            _binding?.progressBar?.progress = newProgress
            // Above 50 the loading overlay is hidden, from 21 to 50 only the status text changes,
            // and at 20 or below only the progress bar moves; for example 35 sets the text and 60
            // hides the overlay.
            when {
                newProgress > 50 -> hideLoadingOverlay()
                newProgress > 20 -> _binding?.txtLoadingStatus?.text = "Rendering page…"
            }
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Stores the title on the fragment, passes it with the current URL to MainActivity when
        // the fragment is attached to one, then refreshes the tab entry.
        fragment.currentTitle = title
        (fragment.activity as? MainActivity)?.updateCurrentPage(fragment.currentUrl ?: "", title ?: "")
        fragment.updateTabInManager()
    }

    override fun onReceivedIcon(view: WebView?, icon: android.graphics.Bitmap?) {
        super.onReceivedIcon(view, icon)
        if (icon == null) return
        // Without an icon or a tab id there is nothing to save; saving runs on the IO dispatcher
        // inside the fragment's lifecycle scope, so it is cancelled if that scope ends.
        val id = fragment.tabId ?: return
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            fragment.saveTabFavicon(id, icon)
        }
    }

    override fun onShowCustomView(view: android.view.View?, callback: CustomViewCallback?) {
        try {
            // Only one custom view is shown at a time: a second request is told at once that its
            // view is hidden, and the current one stays.
            if (fragment.customView != null) { callback?.onCustomViewHidden(); return }
            fragment.customView = view
            fragment.customViewCallback = callback


            // The view is detached from any current parent first, because addView throws for a
            // child that already has a parent.
            val parent = view?.parent as? android.view.ViewGroup
            parent?.removeView(view)

            val container = android.widget.FrameLayout(fragment.requireContext()).apply {
                setBackgroundColor(android.graphics.Color.BLACK)
                layoutParams = android.widget.FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // The black container is kept on the fragment so onHideCustomView can later remove it
            // from the decor view.
            fragment.fullscreenContainer = container

            if (view != null) {
                // Keeps the display on while the custom view covers the window.
                view.keepScreenOn = true

                container.addView(
                    view,
                    android.widget.FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }


            (fragment.activity?.window?.decorView as? android.view.ViewGroup)
                ?.addView(
                    container,
                    android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )


            // The WebView is hidden and immersive mode is turned on while the container covers the
            // window; onHideCustomView reverses both.
            fragment.webView?.visibility = android.view.View.GONE
            fragment.setImmersiveMode(true)
        } catch (e: Exception) {
            // An exception here is only logged, so fields assigned before it stay set on the
            // fragment.
            Log.e("WebFragment", "onShowCustomView error", e)
        }
    }

    override fun onHideCustomView() {
        try {
            // Teardown mirrors onShowCustomView: it removes the container from the decor view and
            // empties it, clears the fragment fields, shows the WebView, leaves immersive mode,
            // and only then notifies WebView.
            val decor = fragment.activity?.window?.decorView as? android.view.ViewGroup
            val container = fragment.fullscreenContainer

            if (container != null) {
                decor?.removeView(container)
                container.removeAllViews()
            }

            fragment.fullscreenContainer = null
            fragment.customView = null

            fragment.webView?.visibility = android.view.View.VISIBLE
            fragment.setImmersiveMode(false)

            // The callback is cleared after notifying it, so a later hide call does not notify it
            // again.
            fragment.customViewCallback?.onCustomViewHidden()
            fragment.customViewCallback = null

        } catch (e: Exception) {
            Log.e("WebFragment", "onHideCustomView error", e)
        }
    }

    override fun onCreateWindow(
        view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?
    ): Boolean {
        view?.hitTestResult?.extra
        // Returns false, so no window is created, when the fragment is detached or the message
        // does not carry a WebViewTransport.
        val activity = fragment.activity ?: return false

        if (resultMsg != null && resultMsg.obj is WebView.WebViewTransport) {
            val transport = resultMsg.obj as WebView.WebViewTransport
            // A new WebView with a NewTabWebViewClient bound to this fragment is handed back
            // through the transport, and sendToTarget delivers it so WebView loads the new
            // window's page into it.
            val popup = WebView(activity)
            popup.webViewClient = NewTabWebViewClient(fragment, popup)
            transport.webView = popup
            resultMsg.sendToTarget()
            Handler(Looper.getMainLooper()).postDelayed({ popup.requestFocus() }, 10_000)
            return true
        }
        return false
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // Nothing is done once the fragment is detached or when the request is null.
        if (!fragment.isAdded || request == null) return

        val resources = request.resources
        val needVideo = resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        val needAudio = resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)

        // Only camera and microphone are handled, so a request for neither resource is denied
        // outright.
        if (!needVideo && !needAudio) { request.deny(); return }

        // Collects the Android permissions the app still lacks; when both are already held, the
        // list is empty and the simpler site dialog below is used.
        val androidPermissions = mutableListOf<String>()
        if (needVideo && ContextCompat.checkSelfPermission(fragment.requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            androidPermissions.add(android.Manifest.permission.CAMERA)
        }
        if (needAudio && ContextCompat.checkSelfPermission(fragment.requireContext(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            androidPermissions.add(android.Manifest.permission.RECORD_AUDIO)
        }

        var domain = request.origin?.toString() ?: "This website"
        try { Uri.parse(domain).host?.let { domain = it } } catch (e: Exception) { }

        // On the system path, Grant parks the request on the fragment, registers a result callback
        // and runs the permission launcher; Cancel denies the request straight away.
        if (androidPermissions.isNotEmpty()) {
            AlertDialog.Builder(fragment.context)
                .setTitle("System Permission Required")
                .setMessage("$domain needs access to your ${if (needVideo && needAudio) "Camera and Microphone" else if (needVideo) "Camera" else "Microphone"}.\n\nPlease grant this permission to Chromux.")
                .setPositiveButton("Grant") { _, _ ->
                    fragment.pendingPermissionRequest = request
                    fragment.pendingPermissionResources = resources
                    // The callback holds the fragment weakly and answers only while this request
                    // is still the pending one, so a newer request that replaced it is not
                    // answered with this result, and clearing the field stops a second answer.
                    val fragWeak = java.lang.ref.WeakReference(fragment)
                    fragment.androidPermissionCallback = { granted ->
                        val frag = fragWeak.get()
                        if (frag != null && frag.pendingPermissionRequest === request) {
                            frag.pendingPermissionRequest = null
                            if (granted) request.grant(resources) else request.deny()
                        }
                    }
                    fragment.androidPermissionsLauncher.launch(androidPermissions.toTypedArray())
                }
                .setNegativeButton("Cancel") { _, _ -> request.deny() }
                .setOnCancelListener { request.deny() }
                .show()
            return
        }

        val permissionText = when { needVideo && needAudio -> "Camera and Microphone"; needVideo -> "Camera"; else -> "Microphone" }
        // Allow records the domain in the fragment's camera or microphone map, then
        // PermissionGrantListener grants and lights the top bar's camera and mic indicators;
        // Block or cancelling the dialog denies the request.
        AlertDialog.Builder(fragment.context)
            .setTitle("Permission Request")
            .setMessage("$domain wants to access your $permissionText.")
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("Allow") { dialog, which ->
                if (needVideo) fragment.webCameraPermissions[domain] = true
                if (needAudio) fragment.webMicPermissions[domain]    = true
                PermissionGrantListener(request, resources, fragment, needAudio, needVideo).onClick(dialog, which)
            }
            .setNegativeButton("Block") { _, _ -> request.deny() }
            .setOnCancelListener { request.deny() }
            .show()
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?, callback: GeolocationPermissions.Callback?
    ) {
        try {
            // Each exit without a user choice answers with a refusal and retain set to false, so
            // the page gets a denial rather than no answer and nothing is remembered.
            val ctx = fragment.context ?: run { callback?.invoke(origin, false, false); return }
            val prefs = ctx.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            // When the block_location_access preference is set, every location request is denied
            // without asking.
            if (prefs.getBoolean("block_location_access", false)) { callback?.invoke(origin, false, false); return }
            // Uses the origin's host for display, then falls back to the raw origin, then to "This
            // website".
            val domain = Uri.parse(origin).host ?: origin ?: "This website"
            AlertDialog.Builder(fragment.context)
                .setTitle("Location Request")
                .setMessage("$domain wants to know your location.")
                .setIcon(android.R.drawable.ic_dialog_map)
                .setPositiveButton("Allow") { _, _ -> callback?.invoke(origin, true, false) }
                .setNegativeButton("Block") { _, _ -> callback?.invoke(origin, false, false) }
                .setOnCancelListener { callback?.invoke(origin, false, false) }
                .show()
        } catch (e: Exception) {
            Log.e("WebFragment", "Error handling geo permission", e)
            callback?.invoke(origin, false, false)
        }
    }

    override fun onGeolocationPermissionsHidePrompt() { }
}
