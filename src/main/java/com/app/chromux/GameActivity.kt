/*
 * Hosts one web game full screen. onCreate hides the system bars, starts a pulsing splash icon,
 * configures the WebView, and then loads the URL and title from the intent extras. If an extra is
 * missing, it falls back to a bundled page. The splash overlay stays over the page until
 * fadeOutSplash runs, and leaving takes two back presses within two seconds.
 */
package com.app.chromux

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import kotlin.ReplaceWith

import unnamed.GameWebViewClient

class GameActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private lateinit var splashOverlay: FrameLayout
    private lateinit var gameIcon: ImageView
    private lateinit var gameTitleText: TextView
    private var splashAnimator: android.animation.ObjectAnimator? = null
    /**
     * Set to the wall-clock time just before the game URL starts loading.
     */
    var startTimeMillis: Long = 0
    val MIN_SPLASH_TIME = 1500L

    /**
     * backPressedOnce marks a first back press still inside the exit window, and resetBackPress
     * clears it when that window ends.
     */
    private var backPressedOnce = false
    private val backPressHandler = Handler(Looper.getMainLooper())
    private val resetBackPress = Runnable { backPressedOnce = false }
    private val DOUBLE_TAP_EXIT_DELAY = 2000L

    @Deprecated("Deprecated in Java", ReplaceWith("doubleTapToExit()"))
    override fun onBackPressed() {
        doubleTapToExit()
    }

    /**
     * A first press sets the flag, shows a hint and schedules the reset DOUBLE_TAP_EXIT_DELAY
     * later. A press before that reset finishes the activity. For example, presses at 0 ms and
     * 1500 ms exit, while presses at 0 ms and 2500 ms only show the hint twice.
     */
    private fun doubleTapToExit() {
        if (backPressedOnce) {
            finishGameActivity()
            return
        }

        backPressedOnce = true
        Toast.makeText(this, "Press back again to exit game", Toast.LENGTH_SHORT).show()

        backPressHandler.postDelayed(resetBackPress, DOUBLE_TAP_EXIT_DELAY)
    }

    fun finishGameActivity() {
        finish()
        // Runs right after finish, so the game fade animations replace the default closing
        // transition.
        overridePendingTransition(R.anim.game_fade_in, R.anim.game_fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupImmersiveMode()

        setContentView(R.layout.activity_game)

        webView = findViewById(R.id.gameWebView)
        splashOverlay = findViewById(R.id.splashOverlay)
        gameIcon = findViewById(R.id.gameLoadingIcon)
        gameTitleText = findViewById(R.id.gameTitleText)

        startSplashAnimation()

        setupGameWebView()

        val gameUrl = intent.getStringExtra("game_url") ?: "file:///android_asset/ludo.html"
        val gameTitle = intent.getStringExtra("game_title") ?: "CHROMUX LUDO"

        gameTitleText.text = gameTitle
        // The check is case-sensitive. A title such as Ludo Arena keeps the layout's icon, and any
        // title without that exact substring gets the gamepad icon.
        if (!gameTitle.contains("Ludo")) {
            gameIcon.setImageResource(R.drawable.ic_gamepad)
        }

        // setupGameWebView turns these two settings off, and they are turned back on here only for
        // asset URLs. setupGameWebView has to run first, or its defaults would overwrite this
        // choice.
        val bundledGame = isBundledAsset(gameUrl)
        webView.settings.allowFileAccessFromFileURLs = bundledGame
        webView.settings.allowUniversalAccessFromFileURLs = bundledGame

        startTimeMillis = System.currentTimeMillis()

        webView.loadUrl(gameUrl)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupGameWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
            mediaPlaybackRequiresUserGesture = false
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            cacheMode = WebSettings.LOAD_DEFAULT
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.setBackgroundColor(Color.parseColor("#0F172A"))

        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = GameWebViewClient(this)
    }

    private fun isBundledAsset(url: String): Boolean {
        val uri = android.net.Uri.parse(url)
        val path = uri.path ?: return false
        return uri.scheme.equals("file", ignoreCase = true) &&
            uri.authority.isNullOrEmpty() &&
            path.startsWith("/android_asset/") &&
            uri.pathSegments.none { it == ".." || it == "." }
    }

    /**
     * Content extends under the system bars, which are hidden, and a swipe shows them only for a
     * short time.
     */
    private fun setupImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun startSplashAnimation() {
        // Pulses the icon between normal size and 10% larger. With REVERSE and INFINITE, each
        // grow-and-shrink cycle takes 1600 ms, and no end is set here.
        val scaleX = android.animation.PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f)
        val scaleY = android.animation.PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f)

        val animator = android.animation.ObjectAnimator.ofPropertyValuesHolder(gameIcon, scaleX, scaleY).apply {
            duration = 800
            repeatCount = android.animation.ValueAnimator.INFINITE
            repeatMode = android.animation.ValueAnimator.REVERSE
        }
        animator.start()
        splashAnimator = animator
    }

    fun fadeOutSplash() {
        // Only a visible overlay is faded. After 400 ms it becomes GONE, so it stops covering the
        // WebView and taking its touches.
        if (splashOverlay.visibility == View.VISIBLE) {
            splashOverlay.animate()
                .alpha(0f)
                .setDuration(400)
                .withEndAction {
                    splashOverlay.visibility = View.GONE
                    splashAnimator?.cancel()
                }
                .start()
        }
    }

    override fun onDestroy() {
        // Drops any pending reset so the handler does not run it after destruction.
        backPressHandler.removeCallbacks(resetBackPress)
        splashAnimator?.cancel()
        try {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.stopLoading()
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
