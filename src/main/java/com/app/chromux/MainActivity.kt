/*
 * Runs the browser's main screen: one fragment container shows either a bottom-navigation section
 * or one web fragment per browser tab, alongside top-bar controls, a bottom-sheet menu, a banner
 * ad slot and a PIN-protected vault flow. TabManager holds the tab state, and this activity
 * registers as its observer. Every path that opens a tab (menu buttons, incoming intents, the tab
 * switcher) ends in switchToTab or handleTabSwitch, which show, create or evict tab fragments.
 * After each fragment change, bar visibility and the ad state are worked out again from the
 * fragment now in the container. onCreate must apply the theme and assign tabManager before
 * inflating and wiring views, because the tab counters read tabManager as soon as the toolbar is
 * set up.
 */
package com.app.chromux

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.app.chromux.books.ui.BooksFragment
import com.app.chromux.calendar.AiCalendarFragment
import com.app.chromux.news.worker.NewsNotificationWorker
import com.app.chromux.notifications.BookNotificationWorker
import com.app.chromux.notifications.FeatureDiscoveryWorker
import com.app.chromux.notifications.TrendingNotificationWorker
import com.app.chromux.utils.SecureVaultManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationBarView
import java.io.File
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AdBlockManager
import unnamed.AppLog
import unnamed.BannerAdListener
import unnamed.MainNavCallback
import unnamed.NavigationHelper
import unnamed.NavigationOrigin
import unnamed.NewsPrefetchTask
import unnamed.PermissionRequester
import unnamed.TabWebViewRegistry
import unnamed.ViewUtils

/**
 * Implements TabListener so TabManager can call onTabSwitched and onTabsChanged after its state
 * changes; the activity registers as observer in onCreate and removes itself in onDestroy.
 */
class MainActivity : AppCompatActivity(), TabListener {

    /**
     * Created first thing in onCreate; it is public so code holding the activity can reach it, and
     * onCreate calls requestMissingPermissions on it near the end of setup.
     */
    lateinit var permissionHelper: PermissionRequester
    /**
     * Its activity property is used to reach the fragment manager and the bottom bar, and
     * selectNavItem keeps the bar's selection in step with the section shown.
     */
    private lateinit var navigationHelper: NavigationHelper
    /**
     * Readable from outside but assigned only in onCreate; because it is lateinit, any method that
     * reads it before that assignment throws.
     */
    lateinit var tabManager: TabManager
        private set
    /**
     * Tab IDs whose fragments are kept alive in the fragment manager, ordered from least to most
     * recently shown; handleTabSwitch moves an ID to the end on every show and evicts from the
     * front.
     */
    private val webTabCache = LinkedList<String>()
    /**
     * Upper bound on tab fragments kept at once: when an eleventh distinct tab fragment is
     * created, the oldest ID is dropped and its fragment removed.
     */
    private val MAX_ALIVE_TABS = 10
    private var suppressNavSelectionCallbacks = false
    var doubleBackToExitPressedOnce = false
    /**
     * Built lazily the first time ads should show, then only paused and resumed as screens change;
     * destroyed in onDestroy.
     */
    private var adView: AdView? = null
    /**
     * Holds the state last set by setFullscreenMode, so a repeated call with the same value does
     * nothing and toggleFullscreen can flip it.
     */
    private var isFullscreen = false

    /**
     * Registered in onCreate and unregistered in onDestroy; it hands the broadcast's string extra
     * to the web fragment in the container unchanged.
     */
    private val webMediaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.app.chromux.WEB_MEDIA_CONTROL") {
                // A broadcast without the "action" extra is dropped, and when no web fragment is
                // in the container findCurrentWebFragment returns null, so the action is ignored.
                val action = intent.getStringExtra("action") ?: return
                val currentFragment = findCurrentWebFragment()
                currentFragment?.handleMediaAction(action)
            }
        }
    }

    /**
     * Launched from onCreate on Android 13 and later when notifications are not yet allowed. Only
     * a granted result schedules the four periodic jobs, so after a denial they stay unscheduled
     * until a later launch finds the permission granted.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            scheduleNewsNotifications()
            scheduleTrendingNotifications()
            scheduleBookNotifications()
            scheduleFeatureDiscoveryNotifications()
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Set true in onStart and onResume and false in onStop, so it reads true while the
         * activity is started; because it lives in the companion object, every instance shares it.
         */
        var isAppVisible = false
    }

    // Actual ad update logic
    internal fun actuallyUpdateAdVisibility() {
        // Runs on the main thread through updateAdVisibility and returns at once when the activity
        // is finishing or destroyed, so no AdView is created or resumed for an activity that is
        // going away.
        if (isFinishing || isDestroyed) return

        val prefs = getSharedPreferences("ChromuxSettings", MODE_PRIVATE)
        // A missing preference counts as enabled, so ads show on a fresh install until the user
        // turns them off.
        val showAds = prefs.getBoolean("show_advertisements", true)

        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        // Ads never appear over a web page: with the preference on and a WebFragment in the
        // container, shouldShowAds is false and the slot is hidden.
        val shouldShowAds = showAds && currentFragment !is WebFragment

        // If the current layout has no ad container there is nothing to update, so the method
        // stops here.
        val container = findViewById<ViewGroup>(R.id.ad_container_view) ?: return
        if (shouldShowAds) {
            // The AdView is built only once. Later passes reuse it and just call resume, which
            // keeps a single banner in the container.
            if (adView == null) {
                // One-time initialization
                try {
                    // An exception while building or loading the banner is logged, and the slot is
                    // still made visible below, possibly empty.
                    MobileAds.initialize(this@MainActivity) {}
                    val newAdView = AdView(this)
                    // Banner ad unit ID
                    newAdView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    newAdView.setAdSize(AdSize.BANNER)
                    newAdView.adListener = BannerAdListener(1)
                    adView = newAdView
                    // Clears the container before adding the banner so this AdView is its only
                    // child.
                    container.removeAllViews()
                    container.addView(newAdView)
                    newAdView.loadAd(AdRequest.Builder().build())
                } catch (e: Exception) {
                    Log.e(TAG, "Error loading banner ad", e)
                }

            } else {
                adView?.resume()
            }
            container.visibility = View.VISIBLE

        } else {
            // Hiding pauses the banner instead of destroying it, so showing it again only needs
            // resume.
            container.visibility = View.GONE
            adView?.pause()
        }
    }

    private fun bookmarkCurrentPage() {
        val fragment = findCurrentWebFragment()
        if (fragment != null) {
            fragment.bookmarkCurrentPage()
        } else {
            Toast.makeText(this, "Open a page to bookmark", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks only on Android 13 and later, where posting notifications needs a runtime grant;
     * earlier versions return at once. onRequestPermissionsResult acts only on code 1001, so the
     * result of this request with code 101 shows no toast.
     */
    private fun checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        // Check POST_NOTIFICATIONS permission
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
        }
    }

    /**
     * Called from the bottom-sheet menu's back button. It moves only within the current page's
     * history, never between screens, and reports each outcome with a toast.
     */
    private fun handleBackNavigation() {
        try {
            val fragment = shownFragment()
            if (fragment is WebFragment) {
                if (fragment.canGoBack()) {
                    fragment.goBack()
                    Toast.makeText(this, "Going back", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "No page to go back to", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Not in web browsing mode", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error handling back navigation", e)
            Toast.makeText(this, "Error going back", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleForwardNavigation() {
        try {
            val fragment = shownFragment()
            if (fragment is WebFragment) {
                if (fragment.canGoForward()) {
                    fragment.goForward()
                    Toast.makeText(this, "Going forward", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "No page to go forward to", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Return to the active tab if there is one
                val activeTab = tabManager.getActiveTab()
                // A home-placeholder tab has no page to return to, so that case falls through to
                // the toast.
                if (activeTab != null && activeTab.url != "home://") {
                    switchToTab(activeTab.id)
                } else {
                    Toast.makeText(this, "Not in web browsing mode", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error handling forward navigation", e)
            Toast.makeText(this, "Error going forward", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends an intent to the first handler that matches, in this order: media views, external web
     * URLs, the boolean OPEN_* extras in the order listed, the search, share and open-URL actions,
     * and finally a notification_url extra. It returns true when a handler acted. An intent that
     * matches nothing, or that throws, returns false, which is what lets onCreate fall back to
     * showing home.
     */
    private fun handleIncomingIntent(intent: Intent?): Boolean {
        if (intent == null) return false

        try {
            val action = intent.action
            val type = intent.type
            val data = intent.data

            // 1. Universal Media/File Gateway (External Playback)
            if (Intent.ACTION_VIEW == action && data != null) {
                val isImage = type?.startsWith("image/") == true
                val isVideo = type?.startsWith("video/") == true
                val isAudio = type?.startsWith("audio/") == true
                
                // Fallback: Check extension if type is null or generic
                val path = data.path?.lowercase() ?: ""
                // The MIME type is checked first and the extension is the fallback; for example a
                // content URI with a null type whose path ends "/Clip.MP4" becomes "/clip.mp4"
                // after lowercasing and counts as media.
                val isMediaExtension = isImage || isVideo || isAudio || 
                                     path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") ||
                                     path.endsWith(".mp4") || path.endsWith(".mkv") || path.endsWith(".mp3")

                if (isMediaExtension) {
                    // Media is handed to a separate player activity instead of opening a tab. When
                    // a type is known, setDataAndType replaces the data set just above so the type
                    // travels with the URI.
                    val playerIntent = Intent(this, AdvancedVideoPlayerActivity::class.java).apply {
                        this.action = Intent.ACTION_VIEW
                        this.data = data
                        if (type != null) {
                            setDataAndType(data, type)
                        }
                        // Grant permission to the player to read the URI
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // Returning here means a media URI never also opens as a tab.
                    startActivity(playerIntent)
                    return true
                }

                // 2. External Web URL Handling
                val dataString = intent.dataString
                // A non-media view opens in a new tab only when isUrlSafe accepts it; otherwise
                // the intent falls through to the extras below.
                if (dataString != null && isUrlSafe(dataString)) {
                    val newTab = addNewTab(dataString, "External Link")
                    handleTabSwitch(newTab)
                    return true
                }
            }

            // A news intent always counts as handled: a usable news_url opens a tab, while a
            // missing or rejected one opens the paged news screen over the home section.
            if (intent.getBooleanExtra("OPEN_NEWS_TAB", false)) {
                val url = intent.getStringExtra("news_url")
                if (!url.isNullOrEmpty() && isUrlSafe(url)) {
                    val newTab = addNewTab(url, "News Update")
                    handleTabSwitch(newTab)
                } else {
                    openRootFragment(R.id.nav_home)
                    findViewById<NavigationBarView>(R.id.bottom_navigation)?.selectedItemId = R.id.nav_home
                    openFragment(NewsFeatureFragment.newInstance())
                }
                return true
            }
            if (intent.getBooleanExtra("OPEN_BOOKS_TAB", false)) {
                openRootFragment(R.id.nav_books)
                findViewById<NavigationBarView>(R.id.bottom_navigation)?.selectedItemId = R.id.nav_books
                return true
            }
            if (intent.getBooleanExtra("OPEN_TRENDING_SEARCH", false)) {
                openRootFragment(R.id.nav_home)
                findViewById<NavigationBarView>(R.id.bottom_navigation)?.selectedItemId = R.id.nav_home
                // Home is opened and selected first, so the search overlay appears above the home
                // section.
                openSearchOverlay()
                return true
            }
            if (intent.getBooleanExtra("OPEN_VAULT", false)) {
                // Same flow as the home menu's Vault: set-up on first use, otherwise the PIN prompt
                openVault()
                return true
            }
            if (intent.getBooleanExtra("OPEN_ADBLOCK", false)) {
                openAdBlockerFragment()
                return true
            }
            if (intent.getBooleanExtra("OPEN_MEDIA", false)) {
                openRootFragment(R.id.nav_media)
                findViewById<NavigationBarView>(R.id.bottom_navigation)?.selectedItemId = R.id.nav_media
                return true
            }
            if (intent.getBooleanExtra("OPEN_SETTINGS_PRIVACY", false)) {
                openFragment(SettingsFragment.newInstance())
                return true
            }
            if (intent.getBooleanExtra("OPEN_CALENDAR", false)) {
                // Open AI Calendar Fragment
                openFragment(AiCalendarFragment())
                return true
            }

            when (action) {
                // The query is turned into a search URL by ViewUtils and opened as a tab; without
                // a "query" extra this branch falls through to the notification_url check.
                Intent.ACTION_WEB_SEARCH -> {
                    intent.getStringExtra("query")?.let { query ->
                        val searchUrl = ViewUtils.buildSearchUrl(this, query)
                        val newTab = addNewTab(searchUrl, "Search")
                        handleTabSwitch(newTab)
                        return true
                    }
                }
                Intent.ACTION_SEND -> {
                    // Shared text that isUrlSafe accepts opens as it is; anything else, such as a
                    // plain phrase, is opened as a search for that text.
                    intent.getStringExtra(Intent.EXTRA_TEXT)?.let { sharedText ->
                        val sharedUrl = if (isUrlSafe(sharedText)) sharedText else ViewUtils.buildSearchUrl(this, sharedText)
                        val newTab = addNewTab(sharedUrl, "Shared Link")
                        handleTabSwitch(newTab)
                        return true
                    }
                }
                "com.app.chromux.OPEN_URL" -> {
                    val url = intent.getStringExtra("url")
                    if (!url.isNullOrEmpty() && isUrlSafe(url)) {
                        val newTab = addNewTab(url, "New Tab")
                        handleTabSwitch(newTab)
                        return true
                    }
                }
            }
            // Price-drop alerts send the page as the OPEN_URL extra and OpenUrlReceiver as
            // open_url; a URL that isUrlSafe accepts opens in a new tab.
            val openUrl = intent.getStringExtra("OPEN_URL") ?: intent.getStringExtra("open_url")
            if (!openUrl.isNullOrEmpty() && isUrlSafe(openUrl)) {
                val newTab = addNewTab(openUrl, "New Tab")
                handleTabSwitch(newTab)
                return true
            }
            // Last fallback: a notification_url extra opens a tab only if isUrlSafe accepts it;
            // otherwise the method reports false.
            val notificationUrl = intent.getStringExtra("notification_url")
            if (!notificationUrl.isNullOrEmpty() && isUrlSafe(notificationUrl)) {
                val newTab = addNewTab(notificationUrl, "Notification Update")
                handleTabSwitch(newTab)
                return true
            }
        } catch (e: Exception) {
            Log.e(TAG, "handleIncomingIntent error", e)
        }
        return false
    }

    /**
     * Maps each overflow menu item ID to its action; IDs not listed are ignored without feedback.
     */
    private fun handleMenuClick(itemId: Int) {
        when (itemId) {

            // ====== TOP ROW ======
            R.id.action_refresh -> refreshCurrentPage()
            R.id.action_share -> shareCurrentPage()

            // ====== MAIN FEATURES ======
            R.id.action_open_new_tab -> addNewTab()
            R.id.action_bookmark_page -> bookmarkCurrentPage()
            R.id.action_bookmarks -> openFragment(BookmarksFragment())
            R.id.action_history -> openFragment(HistoryFragment())
            R.id.action_downloads -> openRootFragment(R.id.nav_downloads)

            // ====== PRIVACY & SECURITY ======
            R.id.action_incognito -> startActivity(Intent(this, IncognitoActivity::class.java))
            R.id.action_clear_data -> {
                clearAllSecurityData()
                Toast.makeText(this, "Browser data cleared", Toast.LENGTH_SHORT).show()
            }

            // ====== SETTINGS ======
            R.id.action_settings -> openFragment(SettingsFragment())
            R.id.action_desktop_site -> toggleDesktopMode()
            R.id.action_dark_mode -> toggleDarkMode()
            R.id.action_reading_mode -> toggleReadingMode()
            R.id.action_fullscreen -> toggleFullscreen()

            // ====== ADVANCED FEATURES ======
            R.id.action_find_in_page -> showFindInPageDialog()
            R.id.action_translate -> translatePage()
            R.id.action_print -> printPage()
            R.id.action_security -> showSecuritySettings()

            // ====== HELP ======
            R.id.action_about -> showAboutDialog()
            R.id.action_kx_ai -> Toast.makeText(this, "KX AI coming soon!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun isUrlSafe(url: String): Boolean {
        return try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.lowercase()
            
            // Allow only bundled local assets
            val assetPath = uri.path
            if (scheme == "file" && assetPath != null && assetPath.startsWith("/android_asset/") && !assetPath.contains("..")) return true

            val host = uri.host?.lowercase()
            val isSecureProtocol = scheme in listOf("http", "https")
            val hasValidHost = !host.isNullOrEmpty() && !host.contains("localhost") && !host.contains("127.0.0.1")
            isSecureProtocol && hasValidHost
        } catch (e: Exception) {
            false
        }
    }

    private fun openIncognitoMode(){
        try {
            startActivity(Intent(this, IncognitoActivity::class.java))
            Toast.makeText(this, "Opening Incognito Mode", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error opening incognito mode", e)
            Toast.makeText(this, "Error opening incognito mode", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openNewTab() {
        addNewTab("https://duckduckgo.com/", "New Tab")

    }

    private fun printPage() {
        val fragment = findCurrentWebFragment()
        fragment?.printPage()
    }

    private fun refreshCurrentPage() {
        val fragment = findCurrentWebFragment()
        if (fragment != null) {
            fragment.refreshOrStop()
        } else {
            Toast.makeText(this, "Open a page to refresh", Toast.LENGTH_SHORT).show()
        }
    }

    // Book Notification Scheduler
    private fun scheduleBookNotifications() {
        // Book checks run every 15 minutes, the shortest period WorkManager allows for periodic
        // work, and only while a network is connected.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val bookRequest = PeriodicWorkRequestBuilder<BookNotificationWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()

        // Because of the UPDATE policy, a repeat call updates the existing unique work to this
        // request instead of enqueueing a second one, so calling the scheduler on every launch
        // does not stack jobs.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "BookNotificationWork",
            ExistingPeriodicWorkPolicy.UPDATE,
            bookRequest
        )
    }

    // Feature Discovery Scheduler (1 per day)
    private fun scheduleFeatureDiscoveryNotifications() {
        // Runs once a day and, unlike the other three jobs, has no network constraint.
        val featureRequest = PeriodicWorkRequestBuilder<FeatureDiscoveryWorker>(1, TimeUnit.DAYS)
            .build()

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "FeatureDiscoveryWork",
            ExistingPeriodicWorkPolicy.UPDATE,
            featureRequest
        )
    }

    // News notification scheduler
    private fun scheduleNewsNotifications() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val newsRequest = PeriodicWorkRequestBuilder<NewsNotificationWorker>(4, TimeUnit.HOURS)
            .setConstraints(constraints)
            .build()

        // KEEP leaves existing "NewsNotificationWork" untouched, so the repeated calls from
        // onCreate and from the permission callback do not restart its four-hour period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "NewsNotificationWork",
            ExistingPeriodicWorkPolicy.KEEP,
            newsRequest
        )
    }

    private fun scheduleTrendingNotifications() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Runs on a daily period, needs a connected network, and uses the same UPDATE policy as
        // the book and feature jobs.
        val trendingRequest = PeriodicWorkRequestBuilder<TrendingNotificationWorker>(1, TimeUnit.DAYS)
            .setConstraints(constraints)
            .build()

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "TrendingNotificationWork",
            ExistingPeriodicWorkPolicy.UPDATE,
            trendingRequest
        )
    }

    /**
     * Saves the choice, applies it through AppCompatDelegate, then tells the current web fragment
     * to refresh its dark-mode settings. onCreate passes showToast false so startup shows no
     * message; a failure is always logged but shown to the user only when showToast is true.
     */
    private fun setDarkMode(enabled: Boolean, showToast: Boolean = true) {
        try {
            val prefs = getSharedPreferences("ChromuxSettings", MODE_PRIVATE)
            prefs.edit().putBoolean("dark_mode", enabled).apply()

            AppCompatDelegate.setDefaultNightMode(
                if (enabled) AppCompatDelegate.MODE_NIGHT_YES
                else AppCompatDelegate.MODE_NIGHT_NO
            )

            val currentFragment = findCurrentWebFragment()
            currentFragment?.updateDarkModeSettings()

            if (showToast) {
                Toast.makeText(
                    this,
                    if (enabled) "Dark mode enabled" else "Dark mode disabled",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error setting dark mode", e)
            if (showToast) {
                Toast.makeText(this, "Failed to change dark mode", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Acts only when the state changes; for example, calling setFullscreenMode(true) twice hides
     * the bars once. Android R and later use the window insets controller, while older versions
     * set system UI flags; leaving fullscreen there resets all those flags to 0.
     */
    private fun setFullscreenMode(enable: Boolean) {
        if (isFullscreen == enable) return

        isFullscreen = enable

        if (!enable) { // Exit fullscreen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.show(WindowInsets.Type.systemBars())
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
            // Show ActionBar
            supportActionBar?.show()
        } else { // Enter fullscreen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.let { insetsController ->
                    insetsController.hide(WindowInsets.Type.systemBars())
                    insetsController.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        )
            }
            // Hide ActionBar
            supportActionBar?.hide()
        }
    }

    /**
     * A failure in AdBlockManager.init is logged and does not stop startup; onCreate calls this
     * only when no incoming intent was handled.
     */
    private fun setupAdBlocker() {
        try {
            AdBlockManager.init(this)
        } catch (e: Exception) {
            Log.e(TAG, "AdBlocker init failed", e)
        }
    }

    // This handler processes MainActivity's own back press logic
    private fun setupBackPressedHandler() {
        // The callback is bound to this activity's lifecycle, so the dispatcher uses it only while
        // the activity is at least started. The top bar's back button calls
        // onBackPressedDispatcher.onBackPressed, so it goes through this same callback.
        onBackPressedDispatcher.addCallback(this, MainBackPressCallback(this))
    }

    /**
     * Connects the bottom bar's selection and reselection events to MainNavCallback instances
     * built with different numeric arguments, passing selections through the navigation helper.
     */
    private fun setupBottomNavigation() {
        val mainNavCallback = MainNavCallback(this, 1)
        val reselectCallback = MainNavCallback(this, 2)

        val navView = navigationHelper.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // A null tint list makes the bar draw each item icon in its own colors instead of a
        // uniform tint.
        navView?.itemIconTintList = null
        // A selection made from code (navigationHelper.updatingSelection) is accepted without
        // running the callback again.
        navView?.setOnItemSelectedListener { item ->
            navigationHelper.updatingSelection || mainNavCallback(item.itemId) as Boolean
        }
        navView?.setOnItemReselectedListener { item -> reselectCallback(item.itemId) }
    }

    /**
     * Wires the web-mode top bar. Back goes through the back-press dispatcher, while forward,
     * bookmark and the URL field act on the current web fragment and do nothing when none is
     * shown. Views missing from the layout are skipped by the safe calls.
     */
    private fun setupDynamicTopBarControls() {
        val backButton = findViewById<ImageButton>(R.id.btn_back)
        val forwardButton = findViewById<ImageButton>(R.id.btn_forward)
        val refreshButton = findViewById<ImageButton>(R.id.btn_refresh)
        val bookmarkButton = findViewById<ImageButton>(R.id.btn_bookmark)
        val currentUrl = findViewById<TextView>(R.id.txt_current_url)
        val tabCounterButton = findViewById<ImageButton>(R.id.btn_tab_counter)
        val tabCounterText = findViewById<TextView>(R.id.txt_tab_count)

        // Set click listeners
        backButton?.setOnClickListener {
            // Use onBackPressedDispatcher
            onBackPressedDispatcher.onBackPressed()
        }
        forwardButton?.setOnClickListener { findCurrentWebFragment()?.goForward() }
        refreshButton?.setOnClickListener { refreshCurrentPage() }
        bookmarkButton?.setOnClickListener {
            findCurrentWebFragment()?.bookmarkCurrentPage()
        }

        // URL click to edit
        val omniboxContainer = findViewById<View>(R.id.omnibox_container)
        omniboxContainer?.setOnClickListener {
            val fragment = findCurrentWebFragment()
            fragment?.showUrlEditDialog()
        }

        // Tab counter click
        tabCounterButton?.setOnClickListener { showTabSwitcher() }
        tabCounterText?.setOnClickListener { showTabSwitcher() }

        // Web Menu (3-dot)
        val webMenuButton = findViewById<ImageButton>(R.id.btn_web_menu)
        // The three-dot button in web mode opens the overflow menu (main_menu) with the page
        // actions, which handleMenuClick carries out; the home bottom-sheet menu stays on the
        // bottom bar's menu item.
        webMenuButton?.setOnClickListener { anchor ->
            PopupMenu(this, anchor).apply {
                menuInflater.inflate(R.menu.main_menu, menu)
                setOnMenuItemClickListener { item ->
                    handleMenuClick(item.itemId)
                    true
                }
            }.show()
        }

        // Reads tabManager, so this setup must run after onCreate assigns tabManager.
        updateTabCounter()
    }

    private fun setupHomeTopBar() {
        val homeTabCounterButton = findViewById<ImageButton>(R.id.btn_home_tab_counter)
        val homeTabCounterText = findViewById<TextView>(R.id.txt_home_tab_count)

        homeTabCounterButton?.setOnClickListener { showTabSwitcher() }

        homeTabCounterText?.setOnClickListener { showTabSwitcher() }

        updateHomeTabCounter()
    }

    /**
     * Sets up the home bar first, then the web controls; each part ends by refreshing its tab
     * counter.
     */
    private fun setupToolbar() {
        setupHomeTopBar()
        setupDynamicTopBarControls()
    }

    private fun shareCurrentPage() {
        val fragment = findCurrentWebFragment()
        if (fragment != null) {
            fragment.shareCurrentPage()
        } else {
            Toast.makeText(this, "Open a page to share", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inflates the custom about layout with a transparent window background. If inflating or
     * wiring fails, a plain title-and-message dialog is shown instead. The policy button opens the
     * bundled privacy page as a new tab and closes the dialog.
     */
    private fun showAboutDialog() {
        try {
            val dialogView = layoutInflater.inflate(R.layout.dialog_about, null)
            val dialog = MaterialAlertDialogBuilder(this)
                .setView(dialogView)
                .create()

            // transparent background so rounded corners show
            dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))

            // wire up the policy button inside the view
            dialogView.findViewById<View>(R.id.btn_policy)?.setOnClickListener {
                addNewTab("file:///android_asset/privacy_policy.html", "Privacy Policy")
                dialog.dismiss()
            }

            dialog.show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing about dialog", e)
            // fallback to simple dialog
            MaterialAlertDialogBuilder(this)
                .setTitle("About Chromux")
                .setMessage("Chromux Browser v3.5.0")
                .setPositiveButton("OK", null)
                .show()
        }
    }



    // 1. Check Pin to Open
    private fun showEnterPinDialog() {
        // First unlock step. The number-password field is capped at four characters by the
        // LengthFilter, and the typed text goes to SecureVaultManager.verifyPin as it is, even if
        // it is shorter. Success opens VaultFragment; "Forgot PIN?" leads to security-question
        // recovery.
        val input = EditText(this)
        input.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = "Enter PIN"
        input.filters = arrayOf(InputFilter.LengthFilter(4))

        MaterialAlertDialogBuilder(this)
            .setTitle("Unlock Vault")
            .setView(input)
            .setPositiveButton("Unlock") { _, _ ->
                if (SecureVaultManager.verifyPin(this, input.text.toString())) {
                    openFragment(VaultFragment()) // Success -> Open Frag
                } else {
                    Toast.makeText(this, "Incorrect PIN", Toast.LENGTH_SHORT).show()
                }
            }
            .setNeutralButton("Forgot PIN?") { _, _ -> showForgotDialog() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // 2. Recovery Logic (Security Question)
    internal fun showForgotDialog() {
        // Recovery needs a stored security question; without one the user is told a reset is not
        // possible and no dialog opens. A correct answer leads to showResetPinDialog, while a
        // wrong one shows only a toast.
        val question = SecureVaultManager.getSecurityQuestion(this)
        if (question == null) {
            Toast.makeText(this, "No security question set. Cannot reset.", Toast.LENGTH_SHORT).show()
            return
        }

        val input = EditText(this)
        input.hint = "Answer"
        MaterialAlertDialogBuilder(this)
            .setTitle("Recovery: $question")
            .setView(input)
            .setPositiveButton("Verify") { _, _ ->
                if (SecureVaultManager.verifySecurityAnswer(this, input.text.toString())) {
                    showResetPinDialog() // Answer Sahi -> Naya PIN set karwao
                } else {
                    Toast.makeText(this, "Incorrect Answer", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    /**
     * Builds the bottom-sheet menu anew each time it opens. In light mode the layout is restyled
     * in code before click handlers are attached; in night mode the layout's own styling is kept.
     * Each button closes the sheet after acting, and any exception while building it is logged and
     * reported with a toast instead of the sheet.
     */
    fun showHomeMenu() {
        try {
            val bottomSheet = com.google.android.material.bottomsheet.BottomSheetDialog(this)
            val view = layoutInflater.inflate(R.layout.bottom_sheet_home_menu, null)
            bottomSheet.setContentView(view)

            // Initial Theme Sync for Light Mode
            val isNightMode = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
            
            // Light or night is read from the current configuration's UI mode, not from the
            // "dark_mode" preference.
            if (!isNightMode) {
                view.setBackgroundResource(R.drawable.bg_home_light)
                val primaryColor = ContextCompat.getColor(this, R.color.text_primary)
                val secondaryColor = ContextCompat.getColor(this, R.color.text_secondary)
                val tonalTint = android.content.res.ColorStateList.valueOf(primaryColor)

                // Featured buttons keep their own icon tint and background. Every button, featured
                // or not, gets its sibling TextView labels recolored with the secondary text
                // color.
                fun styleMenuItem(id: Int, isFeatured: Boolean = false) {
                    view.findViewById<com.google.android.material.button.MaterialButton>(id)?.apply {
                        if (!isFeatured) {
                            iconTint = tonalTint
                            backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#10000000"))
                        }
                        (parent as? ViewGroup)?.let { group ->
                            for (i in 0 until group.childCount) {
                                (group.getChildAt(i) as? TextView)?.setTextColor(secondaryColor)
                            }
                        }
                    }
                }

                styleMenuItem(R.id.btn_menu_back)
                styleMenuItem(R.id.btn_menu_forward)
                styleMenuItem(R.id.btn_menu_new_tab, true) // Featured style
                
                // Text color for the featured "New Tab" label
                (view.findViewById<View>(R.id.btn_menu_new_tab).parent as? ViewGroup)?.let { group ->
                    (group.getChildAt(1) as? TextView)?.setTextColor(secondaryColor)
                }

                styleMenuItem(R.id.btn_menu_history)
                styleMenuItem(R.id.btn_menu_bookmarks)
                styleMenuItem(R.id.btn_menu_downloads)
                styleMenuItem(R.id.btn_menu_settings)
                styleMenuItem(R.id.btn_menu_incognito)
                styleMenuItem(R.id.btn_menu_about)
                styleMenuItem(R.id.btn_menu_adblock)
                styleMenuItem(R.id.btn_menu_vault)
                styleMenuItem(R.id.btn_menu_print)
                styleMenuItem(R.id.btn_menu_print)
                styleMenuItem(R.id.btn_menu_ludo, true)


                val switchIds = listOf(R.id.switch_desktop_mode, R.id.switch_dark_mode)
                switchIds.forEach { id ->
                    view.findViewById<com.google.android.material.materialswitch.MaterialSwitch>(id)?.apply {
                        setTextColor(primaryColor)
                        thumbTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this@MainActivity, R.color.primary))
                        trackTintList = android.content.res.ColorStateList.valueOf(Color.LTGRAY)
                    }
                }

                // Divider colors inside the main container
                try {
                     // Divider coloring depends on the layout's child order: children 0, 2 and 4
                     // of the first inner group, plus the second child of its child 5, are treated
                     // as dividers. Any error from a different structure is swallowed by the
                     // catch.
                     val mainContainer = (view as? ViewGroup)?.getChildAt(0) as? ViewGroup
                     
                     mainContainer?.let { group ->
                         val semiPrimary = android.graphics.Color.parseColor("#1F000000") // 12% opacity black
                         
                         group.getChildAt(0)?.setBackgroundColor(semiPrimary)
                         group.getChildAt(2)?.setBackgroundColor(semiPrimary)
                         group.getChildAt(4)?.setBackgroundColor(semiPrimary)
                         group.getChildAt(5)?.let { ((it as? ViewGroup)?.getChildAt(1) as? View)?.setBackgroundColor(semiPrimary) }
                     }
                } catch (e: Exception) {
                        // Ignore divider styling errors
                }
            }
            
            // Get SharedPreferences
            val sharedPrefs = getSharedPreferences("ChromuxSettings", MODE_PRIVATE)

            // Row 1: Navigation buttons
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_new_tab)
                ?.setOnClickListener {
                    addNewTab()
                    bottomSheet.dismiss()
                }

            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_back)
                ?.setOnClickListener {
                    handleBackNavigation()
                    bottomSheet.dismiss()
                }

            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_forward)
                ?.setOnClickListener {
                    handleForwardNavigation()
                    bottomSheet.dismiss()
                }

            // Row 2: Features
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_bookmarks)
                ?.setOnClickListener {
                    openFragment(BookmarksFragment())
                    bottomSheet.dismiss()
                }

            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_history)
                ?.setOnClickListener {
                    openFragment(HistoryFragment())
                    bottomSheet.dismiss()
                }
            // Downloads button
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_downloads)
                ?.setOnClickListener {
                    openRootFragment(R.id.nav_downloads)
                    bottomSheet.dismiss()
                }

            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_settings)
                ?.setOnClickListener {
                    openFragment(SettingsFragment.newInstance())
                    bottomSheet.dismiss()
                }

            // Desktop Mode Switch
            val desktopSwitch = view.findViewById<com.google.android.material.materialswitch.MaterialSwitch>(R.id.switch_desktop_mode)
            // isChecked is set before the listener is attached, so restoring the saved state does
            // not run the listener.
            desktopSwitch?.apply {
                // Set initial state from SharedPreferences
                isChecked = sharedPrefs.getBoolean("desktop_mode", false)
                
                // Set up listener
                setOnCheckedChangeListener { _, isChecked ->
                    val currentFragment = findCurrentWebFragment()
                    // With a page open, the fragment applies desktop mode itself and this code
                    // does not write the preference. Without a page, only the preference is saved
                    // for the next tab.
                    if (currentFragment != null) {
                        // Apply to current tab immediately
                        currentFragment.setDesktopMode(isChecked)
                    } else {
                        // Just save preference for next tab
                        sharedPrefs.edit().putBoolean("desktop_mode", isChecked).apply()
                        Toast.makeText(
                            this@MainActivity,
                            if (isChecked) "Desktop mode will apply to new tabs" else "Mobile mode restored",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // Dark Mode Switch
            val darkModeSwitch = view.findViewById<com.google.android.material.materialswitch.MaterialSwitch>(R.id.switch_dark_mode)
            // Follows the same order as the desktop switch: the saved state is restored first, and
            // only later user toggles call setDarkMode, which also saves the preference.
            darkModeSwitch?.apply {
                // Set initial state from SharedPreferences
                isChecked = sharedPrefs.getBoolean("dark_mode", false)

                // Set up listener - call setDarkMode function
                setOnCheckedChangeListener { _, isChecked ->
                    setDarkMode(isChecked)
                }
            }

            // Row 3: Settings
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_incognito)
                ?.setOnClickListener {
                    openIncognitoMode()
                    bottomSheet.dismiss()
                }

            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_about)
                ?.setOnClickListener {
                    showAboutDialog()
                    bottomSheet.dismiss()
                }

            // Row 4: Additional (AdBlocker)
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_adblock)
                ?.setOnClickListener {
                    openAdBlockerFragment()
                    bottomSheet.dismiss()
                }

            // Row 4: Additional (Vault)
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_vault)?.setOnClickListener {
                openVault()
                bottomSheet.dismiss()
            }


            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_print)
                ?.setOnClickListener {
                    printPage()
                    bottomSheet.dismiss()
                }

            // Row 5: Games (Ludo)
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_menu_ludo)
                ?.setOnClickListener {
                    // Open the game in GameActivity
                    val intent = android.content.Intent(this, GameActivity::class.java).apply {
                        putExtra("game_url", "file:///android_asset/ludo.html")
                        putExtra("game_title", "CHROMUX LUDO")
                    }
                    startActivity(intent)
                    // Applies the game fade animations to the activity change just started; it
                    // must come right after startActivity to take effect.
                    overridePendingTransition(R.anim.game_fade_in, R.anim.game_fade_out)
                    bottomSheet.dismiss()
                }

            bottomSheet.show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing home menu", e)
            Toast.makeText(this, "Error opening menu", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reached only after a correct security answer. A PIN of exactly four characters is saved
     * through SecureVaultManager.setupPin and the vault opens; any other length shows a toast and
     * leaves the stored PIN as it was.
     */
    private fun showResetPinDialog() {
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = "New 4-digit PIN"
        input.filters = arrayOf(InputFilter.LengthFilter(4))
        MaterialAlertDialogBuilder(this).setTitle("Reset PIN").setView(input)
            .setPositiveButton("Set New PIN") { _, _ ->
                if (input.text.toString().length == 4) {
                    SecureVaultManager.setupPin(this, input.text.toString())
                    Toast.makeText(this, "PIN Reset Successful", Toast.LENGTH_SHORT).show()
                    openFragment(VaultFragment())
                } else Toast.makeText(this, "PIN must be 4 digits", Toast.LENGTH_SHORT).show()
            }.show()
    }

    /**
     * Opens the same settings screen as the settings menu item and confirms it with a toast.
     */
    private fun showSecuritySettings() {
        openFragment(SettingsFragment.newInstance())
        Toast.makeText(this, "Security settings opened", Toast.LENGTH_SHORT).show()
    }

    // 5. Helper: Setup Security Question (STRICT MODE: Cancel Not Allowed)
    private fun showSecuritySetupDialog(pin: String) {
        // Second setup step. The PIN from showSetPinDialog is saved only here, together with the
        // question and answer, and only when both fields are non-empty. If a field is empty, a
        // toast appears and the dialog still closes with nothing stored, so setup has to start
        // again.
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Both fields share one LayoutParams instance with 50-pixel side margins and a 20-pixel
        // top margin.
        params.setMargins(50, 20, 50, 0)

        val qInput = EditText(this)
        qInput.hint = "Security Question (e.g. First Pet)"
        qInput.layoutParams = params
        layout.addView(qInput)

        val aInput = EditText(this)
        aInput.hint = "Your Answer"
        aInput.layoutParams = params
        layout.addView(aInput)

        MaterialAlertDialogBuilder(this)
            .setTitle("Step 2: Recovery Setup")
            .setView(layout)
            .setPositiveButton("Finish Setup") { _, _ ->
                val q = qInput.text.toString()
                val a = aInput.text.toString()
                if (q.isNotEmpty() && a.isNotEmpty()) {
                    // Pehle PIN save karein
                    SecureVaultManager.setupPin(this, pin)
                    // Security Question save karein
                    SecureVaultManager.setupSecurity(this, q, a)
                    Toast.makeText(this, "Vault Setup Complete", Toast.LENGTH_SHORT).show()
                    openFragment(VaultFragment())
                } else Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show()
            }
            .setCancelable(false) // STRICT: Outside touch cancel nahi hoga
            .show()
    }

    /**
     * First setup step: only a four-character PIN moves on to showSecuritySetupDialog. Nothing is
     * saved yet, so cancelling here leaves the vault as it was.
     */
    private fun showSetPinDialog() {
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = "Set 4-digit PIN"
        input.filters = arrayOf(InputFilter.LengthFilter(4))

        MaterialAlertDialogBuilder(this)
            .setTitle("Step 1: Setup Vault PIN")
            .setView(input)
            .setPositiveButton("Next") { _, _ ->
                val pin = input.text.toString()
                if (pin.length == 4) {
                    showSecuritySetupDialog(pin) // Agle step par jao
                } else Toast.makeText(this, "PIN must be 4 digits", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Opens the tab grid dialog. The active tab's preview is saved first so its thumbnail matches
     * the page now shown; home-placeholder tabs have no page and are skipped.
     */
    fun showTabSwitcher() {
        // Capture active tab preview before listing
        val currentFragment = findCurrentWebFragment()
        val activeTab = tabManager.getActiveTab()
        if (currentFragment != null && activeTab != null && activeTab.url != "home://") {
            currentFragment.saveTabPreview(activeTab.id)
        }

        try {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_tab_switcher, null)

            val dialog = MaterialAlertDialogBuilder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create()

            dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setWindowAnimations(R.style.DialogAnimation)

            val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recycler_tabs)
            val newTabBtn = dialogView.findViewById<MaterialButton>(R.id.btn_new_tab)
            val closeAllBtn = dialogView.findViewById<MaterialButton>(R.id.btn_close_all)
            val closeBtn = dialogView.findViewById<ImageButton>(R.id.btn_close_dialog)
            val txtTabCount = dialogView.findViewById<TextView>(R.id.txt_tab_count)
            // Search Bar
            val search = dialogView.findViewById<EditText>(R.id.et_search_tabs)

            // Shared with the adapter callback and the search filter
            val allTabs = Ref.ObjectRef<List<TabManager.BrowserTab>>()
            // allTabs is a single shared holder passed to both TabActionHandler and
            // TabFilterWatcher, so both work from the same reference; it is filled once when the
            // dialog opens.
            allTabs.element = tabManager.getAllTabs()
            // Makes the label plural except for one: 1 gives "1 tab", 0 gives "0 tabs", and 3
            // gives "3 tabs".
            txtTabCount?.text = "${allTabs.element.size} tab${if (allTabs.element.size != 1) "s" else ""}"

            // Tab Adapter
            val adapter = TabSwitcherAdapter(TabActionHandler(this, dialog, allTabs, recyclerView, txtTabCount))

            adapter.submitList(allTabs.element)

            recyclerView?.apply {
                // Lays the tabs out in a two-column grid.
                layoutManager = GridLayoutManager(this@MainActivity, 2)
                this.adapter = adapter
            }

            // Live Search Filter
            search?.addTextChangedListener(TabFilterWatcher(this, allTabs, adapter, txtTabCount))


            // Buttons
            newTabBtn?.setOnClickListener {
                // The new tab starts at the home placeholder, so addNewTab ends up showing the
                // home section, not a web page.
                addNewTab("home://", "New Tab")
                dialog.dismiss()
            }

            closeAllBtn?.setOnClickListener {
                MaterialAlertDialogBuilder(this)
                    .setTitle("Close All Tabs")
                    .setMessage("Are you sure you want to close all tabs?")
                    .setPositiveButton("Close All") { _, _ ->
                        try {
                            // Saved previews are deleted before the tabs are cleared; a failure
                            // while deleting is ignored so closing still goes ahead.
                            File(cacheDir, "tab_previews").deleteRecursively()
                        } catch (e: Exception) {}
                        // After clearing, the counter is refreshed, the switcher closed and the
                        // home section shown, so no stale tab fragment stays on screen.
                        tabManager.getAllTabs().forEach { TabWebViewRegistry.release(it.id) }
                        tabManager.clearAllTabs()
                        updateTabCounter()
                        dialog.dismiss()
                        openRootFragment(R.id.nav_home)
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }

            closeBtn?.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()

        } catch (e: Exception) {
            Log.e(TAG, "Error showing tab switcher", e)
            Toast.makeText(this, "Error opening tab switcher", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleBackgroundPlay() {
        findCurrentWebFragment()
    }

    /**
     * Flips the stored preference value, not the theme currently shown, and passes the result to
     * setDarkMode, which saves and applies it.
     */
    private fun toggleDarkMode() {
        val prefs = getSharedPreferences("ChromuxSettings", MODE_PRIVATE)
        val currentDarkMode = prefs.getBoolean("dark_mode", false)
        setDarkMode(!currentDarkMode)
    }

    private fun toggleDesktopMode() {
        val currentFragment = findCurrentWebFragment()
        currentFragment?.toggleDesktopMode()
    }

    private fun toggleFullscreen() {
        setFullscreenMode(!isFullscreen)
    }


    private fun toggleReadingMode() {
        val currentFragment = findCurrentWebFragment()
        currentFragment?.toggleReadingMode()
    }

    /**
     * Opens the current page through the public translation service in a new tab, with source
     * language auto and a fixed target language code. The page URL is percent-encoded so its own
     * query string stays inside the u parameter. Without a web fragment or a URL nothing happens.
     */
    private fun translatePage() {
        val currentFragment = findCurrentWebFragment()
        val currentUrl = currentFragment?.currentUrl
        currentUrl?.let {
            val translateUrl = "https://translate.google.com/translate?sl=auto&tl=hi&u=${android.net.Uri.encode(it)}"
            addNewTab(translateUrl, "Translate")
        }
    }


    /**
     * Shows "1" when TabManager reports zero tabs, so the home counter never reads 0; with 4 tabs
     * it shows "4".
     */
    private fun updateHomeTabCounter() {
        val txtHomeTabCount = findViewById<TextView>(R.id.txt_home_tab_count)
        val tabCount = tabManager.getTabCount()
        val displayText = if (tabCount > 0) tabCount.toString() else "1"
        txtHomeTabCount?.text = displayText
    }

    private fun showFindInPageDialog() {
        val currentFragment = findCurrentWebFragment()
        currentFragment?.showFindDialog()
    }


    fun addNewTab(url: String = "home://", title: String = "New Tab"): TabManager.BrowserTab {
        // Blank input such as "  " is normalized to the home placeholder.
        val finalUrl = if (url == "home://" || url.isBlank()) "home://" else url

        // Tab add karo using TabManager helper
        val newTab = tabManager.addTab(finalUrl, title)

        // Tab ko activate karo
        switchToTab(newTab.id)

        return newTab
    }

    /**
     * Called from the clear-data menu item, which shows its own confirmation toast after this
     * returns. ChromuxApplication.clearAllData does the wiping (vault files are kept).
     */
    fun clearAllSecurityData() {
        (application as ChromuxApplication).clearAllData()
    }


    /**
     * A throwaway WebView is used to clear the WebView cache, history and form data, then the
     * app's internal and external cache directories are deleted. That also removes the
     * tab_previews folder the tab switcher uses. Errors are only logged.
     */
    fun clearWebCache() {
        try {
            val webView = android.webkit.WebView(this)
            webView.clearCache(true)
            webView.clearHistory()
            webView.clearFormData()

            // Clear app cache
            cacheDir?.deleteRecursively()
            externalCacheDir?.deleteRecursively()

        } catch (e: Exception) {
            Log.e("BrowserUtils", "clearWebCache error", e)
        }
    }

    /**
     * Releases the tab's WebView from the registry and removes its fragment before TabManager is
     * told; commitAllowingStateLoss lets this run even after state has been saved. If TabManager
     * closes the tab, its new active tab is shown, and the activity finishes when no tab is left.
     */
    fun closeTab(tabId: String) {
        TabWebViewRegistry.release(tabId)
        try {
            val existingFragment = supportFragmentManager.findFragmentByTag(tabId)
            if (existingFragment != null) {
                supportFragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss()
            }
        } catch (e: Exception) {}

        if (tabManager.closeTab(tabId)) {
            updateTabCounter()
            val activeTab = tabManager.getActiveTab()
            if (activeTab != null) handleTabSwitch(activeTab) else finish()
        }
    }

    /**
     * The fragment the user sees in the container. Tab fragments are hidden and shown, not
     * replaced, and findFragmentById returns the last one added even while it is hidden.
     */
    fun shownFragment(): Fragment? =
        supportFragmentManager.fragments.lastOrNull { it.id == R.id.fragment_container && !it.isHidden }

    /**
     * Returns the fragment the manager reports for the container only when it is a WebFragment.
     * Callers treat null as "no page open", and a lookup exception is logged and also gives null.
     */
    fun findCurrentWebFragment(): WebFragment? {
        return try {
            val currentFragment = shownFragment()
            if (currentFragment is WebFragment) currentFragment else null
        } catch (e: Exception) {
            Log.e(TAG, "Error finding current web fragment", e)
            null
        }
    }

    /**
     * Shows the fragment for one tab in a single transaction. The home placeholder goes to the
     * home section, and a tab already in the container returns without committing. A tab with a
     * kept fragment is shown again; otherwise WebFragment.newInstance builds a new one. Fragments are
     * added next to each other and hidden, not replaced, so going back to a recent tab keeps its
     * page.
     */
    internal fun handleTabSwitch(tab: TabManager.BrowserTab) {
        // Home tabs go to the home fragment
        if (tab.url == "home://") {


            openRootFragment(R.id.nav_home)
            updateBottomNavigation(R.id.nav_home)
            return
        }

        // Single transaction; capture the currently visible fragment
        val fm = supportFragmentManager
        // The tab manager's observers call this again for the same tab in the same turn, and
        // findFragmentByTag does not see a pending add: without this each call added a fragment.
        fm.executePendingTransactions()
        val ft = fm.beginTransaction()
        // The fade animations apply to entering and exiting only; pop animations are zero.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0)

        val currentVisible = shownFragment()
        
        // Already showing this tab
        if (currentVisible != null && currentVisible.tag == tab.id) return

        if (currentVisible != null) {
            // Hide the currently visible fragment
            ft.hide(currentVisible)
        }

        val existingFragment = fm.findFragmentByTag(tab.id)
        if (existingFragment != null) {
            // Reuse the fragment kept in the manager
            ft.show(existingFragment)
            // Moving the ID to the end marks the tab as most recently used, making it the last
            // candidate for eviction.
            webTabCache.remove(tab.id)
            webTabCache.add(tab.id)
        } else {
            // Create the fragment
            val newFragment = WebFragment.newInstance(tab.url, tab.id, origin = NavigationOrigin.TAB_SWITCH)
            ft.add(R.id.fragment_container, newFragment, tab.id)
            webTabCache.remove(tab.id)
            webTabCache.add(tab.id)

            // Evict the oldest tab fragment beyond the alive limit
            if (webTabCache.size > MAX_ALIVE_TABS) {
                // Example: with tabs A through J cached and a new tab K created, the list holds 11
                // IDs, so A is taken from the front and its fragment removed in a separate,
                // immediate transaction. The check against newFragment stops the tab being opened
                // from removing itself.
                val oldestId = webTabCache.removeFirst()
                fm.findFragmentByTag(oldestId)?.let { old ->
                    if (old != newFragment) {
                        val removeTx = fm.beginTransaction()
                        removeTx.remove(old)
                        removeTx.commitNowAllowingStateLoss()
                    }
                }
            }
        }

        // commit is asynchronous, so the UI updates below run before the fragment is actually
        // shown.
        ft.commit()

        // Immediate UI update
        showDynamicTopBarControls(!tab.url.contains("ludo.html"))
        // Web controls are hidden only for URLs containing "ludo.html", and bottom navigation is
        // always hidden while a tab is shown.
        showBottomNavigation(false)
        updateAdVisibility()
    }


    /**
     * Setup order matters here: the theme is applied before the layout inflates, tabManager is
     * assigned before the toolbar reads it, and the intent is routed only after the views and back
     * handling exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        AppLog.log(this, "MainActivity onCreate Started")

        // Initialize helpers
        permissionHelper = PermissionRequester(this)
        navigationHelper = NavigationHelper(this)

        // Register media receiver
        val filter = IntentFilter("com.app.chromux.WEB_MEDIA_CONTROL")
        // On Android 13 and later, registration goes through ContextCompat as not exported (the
        // broadcast comes from the app's own VideoPlayerService); earlier versions call
        // registerReceiver directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this, webMediaReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(webMediaReceiver, filter)
        }

        // With resurrect_in_background the task goes behind other tasks while creation carries on;
        // onResume does the same once more and then removes the extra.
        if (intent?.getBooleanExtra("resurrect_in_background", false) == true) {
            moveTaskToBack(true)
        }

        try {
            // STEP 1: SharedPreferences se dark mode check karo
            val prefs = getSharedPreferences("ChromuxSettings", MODE_PRIVATE)
            // Read before setContentView so night mode is set before any view inflates.
            val isDarkMode = prefs.getBoolean("dark_mode", false)

            // STEP 2: Theme apply karo
            setDarkMode(isDarkMode, showToast = false)

            // STEP 3: TabManager initialize
            val context = applicationContext
            // Built with the application context so TabManager does not hold this activity; the
            // observer added next is removed in onDestroy.
            tabManager = TabManager(context)
            tabManager.addObserver(this)

            // STEP 4: CricketNotificationWorker ko cancel karo
            WorkManager.getInstance(this).cancelUniqueWork("CricketNotificationWork")

            // STEP 5: Edge-to-Edge enable karo
            WindowCompat.setDecorFitsSystemWindows(window, false)

            // STEP 6: Transparent bars set karo
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT

            // STEP 7: Status/Navigation bar text color set karo
            WindowCompat.getInsetsController(window, window.decorView).apply {
                // With transparent bars drawn edge to edge, icon colors follow the saved theme:
                // dark icons on a light theme and light icons on a dark one.
                isAppearanceLightStatusBars = !isDarkMode
                isAppearanceLightNavigationBars = !isDarkMode
            }

            // STEP 8: Layout set karo
            setContentView(R.layout.activity_main)

            // STEP 9: Initial state safely handle karo (NO POP)
            val rootView = findViewById<View>(android.R.id.content)
            // The listener removes itself on the first pre-draw pass and lets that frame draw, so
            // it has no lasting effect on later frames.
            rootView.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        rootView.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                }
            )

            // STEP 10: Views setup karo
            setupBottomNavigation()
            setupToolbar()

            // STEP 11: Notification permission (Android 13+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later, the jobs are scheduled here only when notifications are
                // already allowed; otherwise the launcher asks and schedules them if the user
                // grants. Older versions schedule at once.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED) {
                    scheduleNewsNotifications()
                    scheduleTrendingNotifications()
                    scheduleBookNotifications()
                    scheduleFeatureDiscoveryNotifications()
                } else {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                scheduleNewsNotifications()
                scheduleTrendingNotifications()
                scheduleBookNotifications()
                scheduleFeatureDiscoveryNotifications()
            }

            // STEP 12: Back press handler
            setupBackPressedHandler()

            // STEP 13: Fragment back stack listener
            supportFragmentManager.addOnBackStackChangedListener {
                // Runs when the back stack changes, for example after a back press pops a screen
                // opened with openFragment, and works out bars and ad state again from whatever
                // fragment is now in the container.
                val isWeb = supportFragmentManager.findFragmentById(R.id.fragment_container) is WebFragment
                showDynamicTopBarControls(isWeb)
                showBottomNavigation(!isWeb)
                updateAdVisibility()
            }

            // STEP 14: Incoming intent handle karo
            val handledIntent = savedInstanceState == null && handleIncomingIntent(intent)
            // When no intent was handled, the news job is scheduled again (with KEEP this does
            // nothing if it already exists), notification permission is checked and the ad blocker
            // initialized. On a fresh start, a notification_url extra is then wrapped in an
            // ACTION_VIEW intent and routed once more.
            if (!handledIntent) {
                scheduleNewsNotifications()
                checkPermissions()
                setupAdBlocker()
                val launchIntent = getIntent()
                if (launchIntent != null && savedInstanceState == null) {
                    val notificationUrl = launchIntent.getStringExtra("notification_url")
                    if (notificationUrl != null && isUrlSafe(notificationUrl)) {
                        val deepLinkIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(notificationUrl)
                        )
                        handleIncomingIntent(deepLinkIntent)
                    }
                }
            }

            // STEP 15: Background task on the IO dispatcher
            lifecycleScope.launch(Dispatchers.IO) {
                // NewsPrefetchTask warms the news cache when it is stale; it runs on the IO
                // dispatcher.
                NewsPrefetchTask(this@MainActivity).run()
            }

            // STEP 16: First time setup
            if (savedInstanceState == null && !handledIntent) {
                // Home is opened only on a fresh start with no handled intent, so a recreated
                // activity keeps the fragments the manager restored.
                openRootFragment(R.id.nav_home)
                updateBottomNavigation(R.id.nav_home)
                lifecycleScope.launch { BackgroundTabRestorer(this@MainActivity).run() }
            }

            // STEP 17: Permissions request
            permissionHelper.requestMissingPermissions()

            // STEP 18: Handle intent again
            if (!handledIntent && savedInstanceState == null) handleIncomingIntent(intent)

            // STEP 19: Handle Immediate Media Actions (e.g., Play from Notification)
            intent?.getStringExtra("immediate_media_action")?.let { action ->
                // Use a small delay to ensure fragment is ready
                Handler(Looper.getMainLooper()).postDelayed({
                    // The one-second delay gives a tab fragment time to be added before the media
                    // action is delivered; if no web fragment is present by then, the action is
                    // dropped.
                    findCurrentWebFragment()?.handleMediaAction(action)
                }, 1000)
            }

        } catch (e: Exception) {
            // Any failure during setup shows its message and retries only the layout; if even that
            // throws, the activity finishes.
            Log.e("MainActivity", "onCreate error", e)
            Toast.makeText(
                this,
                "Error loading app: ${e.message}",
                Toast.LENGTH_LONG
            ).show()

            // Fallback: Layout set karo (crash avoid karne ke liye)
            try {
                setContentView(R.layout.activity_main)
            } catch (el: Exception) {
                Log.e("MainActivity", "Fallback layout failed", el)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // The banner is destroyed before the superclass tears the activity down, so no ad keeps
        // running for a finished activity.
        adView?.destroy()
        super.onDestroy()
        // WebViews kept in TabWebViewRegistry can outlive this activity. Any whose
        // MutableContextWrapper still has this activity as its base are moved to the application
        // context, so the registry no longer holds a reference to the destroyed activity.
        TabWebViewRegistry.webViews.values.forEach { webView ->
            (webView.context as? MutableContextWrapper)?.let { contextWrapper ->
                if (contextWrapper.baseContext === this) {
                    contextWrapper.baseContext = webView.context.applicationContext
                }
            }
        }
        try {
            // Exceptions from unregistering are ignored, so onDestroy goes on to remove the tab
            // observer either way.
            unregisterReceiver(webMediaReceiver)
        } catch (e: Exception) {}
        tabManager.removeObserver(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes this the intent that getIntent returns, which is the one onResume checks
        // for the resurrect_in_background extra.
        setIntent(intent)
        if (intent.getBooleanExtra("resurrect_in_background", false)) {
            moveTaskToBack(true)
        }
        handleIncomingIntent(intent)

        // Handle immediate media actions
        intent.getStringExtra("immediate_media_action")?.let { action ->
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // Waits 500 ms here, against 1000 ms in onCreate, because the activity and its
                // fragments already exist when a new intent arrives.
                findCurrentWebFragment()?.handleMediaAction(action)
            }, 500)
        }
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }


    // Permission result callback
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 1001 is acted on. The success toast needs a non-empty result in which
        // every entry is granted, so an empty result, as from an interrupted request, is reported
        // as denied.
        when (requestCode) {
            1001 -> { // Download permissions
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    Toast.makeText(this, "Download permissions granted", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Some permissions denied - downloads may not work properly", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isAppVisible = true
        updateAdVisibility()
        
        // Move to background if the intent asked for it
        if (intent?.getBooleanExtra("resurrect_in_background", false) == true) {
            // The extra is removed first so a later resume does not send the task back again; the
            // move itself is delayed by 500 ms.
            intent.removeExtra("resurrect_in_background")
            Handler(Looper.getMainLooper()).postDelayed({
                moveTaskToBack(true)
            }, 500)
        }
    }
    
    override fun onStart() {
        super.onStart()
        isAppVisible = true
    }

    override fun onStop() {
        super.onStop()
        isAppVisible = false
    }

    /**
     * Called by TabManager when the active tab changes: the home placeholder shows the home
     * section with its nav item selected, and any other tab goes through handleTabSwitch.
     */
    override fun onTabSwitched(tab: TabManager.BrowserTab) {
        updateTabCounter()
        if (tab.url == "home://") {

            openRootFragment(R.id.nav_home)
            updateBottomNavigation(R.id.nav_home)
        } else {


            handleTabSwitch(tab)
        }
    }

    /**
     * Called by TabManager when the tab list changes. An empty list shows home. Otherwise the
     * active tab is shown only when a different web fragment is in the container. While a section
     * such as home is shown, the method returns without switching, so tab changes made in the
     * background do not pull the user into a page.
     */
    override fun onTabsChanged(tabs: List<TabManager.BrowserTab>, activeTabId: String?) {
        updateTabCounter()

        // Agar ek bhi tab nahi bachi
        // Only a shown page (or an empty container) gives way to home: the same empty list comes
        // when the saved tabs finish loading, and it must not replace the section an intent such
        // as OPEN_MEDIA has just opened.
        if (tabs.isEmpty()) {
            // A section an intent opened with openFragment (OPEN_CALENDAR, OPEN_ADBLOCK, ...) is
            // still a pending commit when the saved tabs finish loading.
            supportFragmentManager.executePendingTransactions()
            val shown = shownFragment()
            if (shown == null || shown is WebFragment) {
                // Home fragment dikhado
                openRootFragment(R.id.nav_home)
                updateBottomNavigation(R.id.nav_home)
            }
            return
        }

        activeTabId?.let { id ->
            tabs.find { it.id == id }?.let { activeTab ->
                // Check karo ki current fragment already sahi hai ya nahi
                val currentFragment = shownFragment()
                if (currentFragment !is WebFragment) {
                    return
                }
                if (currentFragment.tag == id) {
                    // Already correct fragment is active, skip redraw
                    return
                }
                handleTabSwitch(activeTab)
            }
        }
    }

    /**
     * Goes on the back stack, so back returns to the screen that opened the ad-blocker page.
     */
    fun openAdBlockerFragment() = openFragment(AdBlockerFragment(), true)

    /**
     * Replaces the container's content and, by default, records the change on the back stack.
     * Errors are logged, but bars and ad state below are still set from the fragment passed in,
     * because commit is asynchronous and the container does not hold it yet.
     */
    fun openFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        try {
            val fm = navigationHelper.activity.supportFragmentManager
            // A section opened over an empty container (an intent at a cold start) gets home
            // beneath it, so Back returns to home.
            if (addToBackStack && fm.fragments.none { it.id == R.id.fragment_container }) openRootFragment(R.id.nav_home)

            fm.beginTransaction().apply {
                replace(R.id.fragment_container, fragment, null)
                if (addToBackStack) addToBackStack(null)
            }.commit()
        } catch (e: Exception) {
            Log.e("NavigationHelper", "openFragment error", e)
        }
        val isWeb = fragment is WebFragment

        // Instantly show/hide controls for responsive feel
        showDynamicTopBarControls(isWeb)
        showBottomNavigation(!isWeb)
        updateAdVisibility()
    }

    /**
     * Switches to a bottom-navigation section. The whole back stack is popped first, even for an
     * unknown itemId, which then returns false. The replace runs only when the container holds a
     * different fragment class; opening home while HomeFragment is shown skips the transaction but
     * still resets the bars. replace also removes tab fragments kept hidden by handleTabSwitch, so
     * those tabs are rebuilt when shown again.
     */
    fun openRootFragment(itemId: Int): Boolean {
        val activity = navigationHelper.activity
        activity.supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        val (fragment, tag) = when (itemId) {
            R.id.nav_home -> HomeFragment() to "home"
            R.id.nav_books -> BooksFragment() to "books"
            R.id.nav_media -> MediaFragment() to "media"

            R.id.nav_downloads -> DownloadsFragment() to "downloads"
            else -> return false
        }

        val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment == null || currentFragment.javaClass != fragment.javaClass) {
            try {
                activity.supportFragmentManager.beginTransaction().apply {
                    replace(R.id.fragment_container, fragment, tag)
                }.commit()
                navigationHelper.selectNavItem(itemId)
            } catch (e: Exception) {
                Log.e("NavigationHelper", "openRootFragment error", e)
                return false
            }
        }

        showBottomNavigation(true) // Force visible
        showDynamicTopBarControls(false) // Force hidden
        return true
    }

    /**
     * Shows the search overlay over the current screen (HomeFragment's search bar and the
     * OPEN_TRENDING_SEARCH extra). A submitted query opens as a search tab; the overlay's pills
     * go to MainNavCallback's action branch.
     */
    fun openSearchOverlay() {
        SearchOverlayFragment(SearchQueryLambda(this), { action -> MainNavCallback(this, 0)(action) })
            .show(supportFragmentManager, "SearchOverlay")
    }

   // 3. Main Function to Open Vault (Call this from Home Menu)
    fun openVault() {
        // The first use runs the two-step setup; once SecureVaultManager reports the vault is set
        // up, the PIN prompt is shown instead.
        if (!SecureVaultManager.isSetup(this)) {
            showSetPinDialog() // Pehli baar setup
        } else {
            showEnterPinDialog() // Baar baar
        }
    }

    /**
     * A URL that isUrlSafe rejects is dropped without feedback. The fragment replaces the
     * container without a back-stack entry, and when a tabId is given it is recorded as active
     * through setActiveTabWithoutTriggeringNavigation.
     */
    fun openWebFragment(url: String, origin: NavigationOrigin, tabId: String? = null) {
        if (!isUrlSafe(url)) return

        openFragment(
            WebFragment.newInstance(url, tabId, origin = origin),
            false
        )

        tabId?.let { tabManager.setActiveTabWithoutTriggeringNavigation(it) }
    }

    /**
     * Android R and later set the insets controller's light-status-bar appearance. Older versions
     * set or clear only the light-status-bar flag and keep the other system UI flags as they were.
     */
    fun setStatusBarIconColor(darkIcons: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insetsController = window.insetsController

            insetsController?.let { controller ->
                if (darkIcons) {
                    // Makes status bar icons dark
                    controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                } else {
                    // Makes status bar icons light
                    controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                }
            }
        } else {
            @Suppress("DEPRECATION")
            val decorView = window.decorView
            if (darkIcons) {
                // Dark icons
                decorView.systemUiVisibility = decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Light icons
                decorView.systemUiVisibility = decorView.systemUiVisibility and
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }


    fun showBottomNavigation(show: Boolean) {
        val nav = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Showing resets translationY, so a bar slid away by toggleTopBar comes back in place; both
     * showing and hiding refresh the tab counter.
     */
    fun showDynamicTopBarControls(show: Boolean) {
        val container = findViewById<LinearLayout>(R.id.web_controls_container)
        container?.visibility = if (show) View.VISIBLE else View.GONE

        // Web mode ki shuruat hamesha "dikhti" huyi hogi
        if (show) container?.translationY = 0f

        updateTabCounter()
    }

    /**
     * handleTabSwitch runs only when TabManager.switchToTab returns true, and it shows whatever
     * getActiveTab then returns.
     */
    fun switchToTab(tabId: String) {
        if (tabManager.switchToTab(tabId)) {
            tabManager.getActiveTab()?.let { handleTabSwitch(it) }
        }
    }

    /**
     * Slides the web controls up by their own height to hide them; for example, a 140-pixel bar
     * goes to translationY -140. When the bar already sits at the target, no animation starts, so
     * repeated calls do not restart one.
     */
    fun toggleTopBar(show: Boolean) {
        val topBar = findViewById<View>(R.id.web_controls_container) ?: return
        val targetTranslationY = if (show) 0f else -topBar.height.toFloat()

        if (topBar.translationY == targetTranslationY) return

        topBar.animate()
            .translationY(targetTranslationY)
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Many callers run this right after committing a fragment transaction. Posting to the main
     * looper queues the check behind that commit, so actuallyUpdateAdVisibility normally sees the
     * new fragment in the container.
     */
    fun updateAdVisibility() {
        // Post to the main looper
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            actuallyUpdateAdVisibility()
        }
    }

    /**
     * Only moves the bottom bar's selection through NavigationHelper; it does not open a fragment.
     */
    fun updateBottomNavigation(itemId: Int) {
        navigationHelper.selectNavItem(itemId)
    }

    /**
     * The camera and microphone indicators are set independently; when either is in use, the web
     * top bar is forced visible so the indicator can be seen.
     */
    fun updatePermissionIndicators(hasCamera: Boolean, hasMic: Boolean) {
        val cameraIndicator = findViewById<ImageView>(R.id.img_camera_indicator)
        val micIndicator = findViewById<ImageView>(R.id.img_mic_indicator)

        cameraIndicator?.visibility = if (hasCamera) View.VISIBLE else View.GONE
        micIndicator?.visibility = if (hasMic) View.VISIBLE else View.GONE

        if (hasCamera || hasMic) {
            showDynamicTopBarControls(true)
        }
    }

    /**
     * Uses the same display rule as updateHomeTabCounter, so zero tabs shows "1". The click
     * listener is set again on each call, replacing the previous one, and the home counter is
     * refreshed as well.
     */
    fun updateTabCounter() {
        val txtTabCount = findViewById<TextView>(R.id.txt_tab_count)
        val tabCount = tabManager.getTabCount()
        val displayText = if (tabCount > 0) tabCount.toString() else "1"
        txtTabCount?.text = displayText
        txtTabCount?.setOnClickListener {
            showTabSwitcher() // Tab switcher open karo
        }
        updateHomeTabCounter()
    }

    fun updateTopBarNavigationState(canGoBack: Boolean, canGoForward: Boolean) {
        val btnBack = findViewById<ImageButton>(R.id.btn_back)
        val btnForward = findViewById<ImageButton>(R.id.btn_forward)

        // Back stays enabled when the page has no history but TabManager.canGoBack is true;
        // forward depends only on the page.
        btnBack?.isEnabled = canGoBack || tabManager.canGoBack()
        btnForward?.isEnabled = canGoForward
    }

    fun updateTopBarUrl(url: String) {
        val txtCurrentUrl = findViewById<TextView>(R.id.txt_current_url)
        txtCurrentUrl?.text = url
    }

    fun updateCurrentPage(url: String, title: String) {
    }
}
