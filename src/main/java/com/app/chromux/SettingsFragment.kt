/*
 * Builds the browser's settings screen as one RecyclerView list, persists each choice, and runs
 * the actions some rows offer. loadSettings rebuilds the shared settingsList from scratch, reading
 * current values from the "ChromuxSettings" store, then updateUI refreshes the adapter that holds
 * that same list. Switch rows write their preference through their onToggle callback as the user
 * flips them. Action rows route through handleSettingClick to dialogs, data clearing, tab opening
 * in MainActivity, or the system folder picker, whose result is stored and shown after a rebuild.
 * The news topic and language choices also use a separate "news_settings" store.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.databinding.FragmentSettingsBinding
import com.app.chromux.history.data.HistoryDatabase
import com.app.chromux.notifications.FeatureDiscoveryWorker
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import kotlin.jvm.JvmStatic

import unnamed.ActionItem
import unnamed.HistoryManager
import unnamed.InfoSettingItem
import unnamed.SettingItem
import unnamed.SettingsActionLambda
import unnamed.SwitchSettingItem
import unnamed.TitledBlockItem
import unnamed.ViewUtils

class SettingsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, because the fragment can outlive its
     * view.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws if read while there is no view, so every path that reaches updateUI or the header
     * styling needs the view to exist.
     */
    private val binding get() = _binding!!

    /**
     * Set in setupRecyclerView, which must run before the first loadSettings, since updateUI calls
     * notifyDataSetChanged on it.
     */
    private lateinit var settingsAdapter: SettingsAdapter
    /**
     * Handed by reference to the adapter, so it is cleared and refilled in place rather than
     * replaced; a new list object would leave the adapter showing the old rows.
     */
    private val settingsList = mutableListOf<SettingItem>()

    /**
     * Registered as a property initializer so the launcher exists while the fragment is being
     * created, as the AndroidX result API requires. The callback gets null when the picker is
     * cancelled, and then nothing changes.
     */
    val downloadLocationLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri: Uri? ->
        uri?.let { treeUri ->
            try {
                // Persist URI
                requireContext().contentResolver.takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )

                // The tree URI is stored as a string under "download_tree_uri"; the persistable
                // grant taken above lets it stay usable after a restart.
                val uriString = treeUri.toString()
                setStringPreference("download_tree_uri", uriString)

                // Get folder name
                val docId = DocumentsContract.getTreeDocumentId(treeUri)
                // Turns the tree URI into a document URI for the tree root so its display name can
                // be looked up; when no name comes back, "Custom Folder" is stored instead.
                val docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId)
                val displayName = DocumentFile.fromSingleUri(requireContext(), docUri)?.name
                    ?: "Custom Folder"

                // This saved name is the summary of the Download Location row.
                setStringPreference("download_path_name", displayName)
                showSnackbar("Download location updated to: $displayName")
                // Rebuilds the list so the Download Location row shows the new folder name at
                // once.
                loadSettings()
            } catch (e: Exception) {
                // A failure at any step, including the permission grant, is only logged and
                // reported; keys saved before the failure stay saved.
                Log.e(TAG, "Error saving download location", e)
                showSnackbar("Failed to set download location")
            }
        }
    }

    companion object {
        private const val TAG = "SettingsFragment"
        /**
         * Name of the shared preferences file used by all four preference helpers below.
         */
        private const val PREFS_NAME = "ChromuxSettings"

        @JvmStatic
        fun newInstance(): SettingsFragment = SettingsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment system adds the returned root to the
        // container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before loadSettings so that settingsAdapter is initialized when updateUI uses
        // it.
        setupRecyclerView()
        loadSettings()
    }

    override fun onResume() {
        super.onResume()
        // Night mode is read from the current configuration, not from the "dark_mode" preference,
        // so the styling follows whatever theme is actually in effect when the screen comes back.
        val isDarkMode = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        applyThemeStyling(isDarkMode)
    }

    private fun setupRecyclerView() {
        // Row taps are forwarded to handleSettingClick; switch changes do not use this path.
        settingsAdapter = SettingsAdapter(settingsList) { settingItem ->
            handleSettingClick(settingItem)
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = settingsAdapter
        }
    }

    private fun loadSettings() {
        // The whole list is rebuilt on every call, so row order is fixed by the add calls below
        // and each switch reads its stored value again.
        settingsList.clear()

        // -------- APPEARANCE --------
        settingsList.add(TitledBlockItem("Appearance"))
        // The initial checked state comes from the preference; turning the switch on or off both
        // saves the value and applies the theme at once.
        settingsList.add(SwitchSettingItem(
            "dark_mode",
            "Dark Mode",
            "Enable dark theme for comfortable night browsing",
            android.R.drawable.ic_menu_view,
            getBooleanPreference("dark_mode", false),
            onToggle = { isChecked ->
                setBooleanPreference("dark_mode", isChecked)
                applyTheme(isChecked)
            }
        ))

        // -------- BROWSER --------
        settingsList.add(TitledBlockItem("Browser"))
        settingsList.add(ActionItem(
            "search_engine",
            "Search Engine",
            "Choose your default search engine",
            android.R.drawable.ic_menu_search,
            onClick = { showSearchEngineDialog() }
        ))

        settingsList.add(SwitchSettingItem(
            "javascript_enabled",
            "JavaScript",
            "Enable JavaScript execution",
            android.R.drawable.ic_menu_sort_by_size,
            getBooleanPreference("javascript_enabled", true),
            onToggle = { isChecked -> setBooleanPreference("javascript_enabled", isChecked) }
        ))

        settingsList.add(ActionItem(
            "ad_blocker_dashboard",
            "AdShield Protection",
            "Manage AdBlock, Video Specs & Stats",
            android.R.drawable.ic_lock_idle_lock,
            // Opens the AdBlocker dashboard; nothing happens when the host is not MainActivity.
            onClick = SettingsActionLambda(this, SettingsActionLambda.ACTION_AD_BLOCKER)
        ))

        settingsList.add(SwitchSettingItem(
            "desktop_mode",
            "Desktop Mode",
            "Request desktop version of sites",
            android.R.drawable.ic_menu_always_landscape_portrait,
            getBooleanPreference("desktop_mode", false),
            onToggle = { isChecked -> setBooleanPreference("desktop_mode", isChecked) }
        ))

        // The summary is the stored folder name, with a default text until a folder has been
        // picked through the launcher.
        settingsList.add(ActionItem(
            "download_location",
            "Download Location",
            getStringPreference("download_path_name", "Default (Downloads)"),
            android.R.drawable.ic_menu_save,
            // Launch SAF Picker
            onClick = SettingsActionLambda(this, SettingsActionLambda.ACTION_DOWNLOAD_LOCATION)
        ))

        // -------- MEDIA PLAYER --------
        settingsList.add(TitledBlockItem("Media Player"))

        settingsList.add(ActionItem(
            "vp_speed",
            "Default Speed",
            "Set default playback speed",
            android.R.drawable.ic_media_ff,
            onClick = { showVideoSpeedDialog() }
        ))

        settingsList.add(SwitchSettingItem(
            "vp_keep_screen_on",
            "Keep Screen On",
            "Prevent screen from sleeping while playing",
            android.R.drawable.ic_menu_view,
            getBooleanPreference("vp_keep_screen_on", true),
            onToggle = { isChecked -> setBooleanPreference("vp_keep_screen_on", isChecked) }
        ))

        // -------- NEWS SETTINGS --------
        settingsList.add(TitledBlockItem("News & Notifications"))
        // From here on, the switches use "ChromuxSettings" keys, while topics and language below
        // also touch the "news_settings" store.
        settingsList.add(SwitchSettingItem(
            "news_notifications_enabled",
            "News Alerts",
            "Get notifications for breaking news",
            R.drawable.ic_web,
            getBooleanPreference("news_notifications_enabled", true),
            onToggle = { isChecked -> setBooleanPreference("news_notifications_enabled", isChecked) }
        ))

        settingsList.add(ActionItem(
            "favorite_categories",
            "Favorite News Topics",
            "Personalize your feed algorithm",
            android.R.drawable.ic_menu_sort_by_size,
            onClick = { showFavoriteCategoriesDialog() }
        ))

        settingsList.add(SwitchSettingItem(
            "trending_notifications_enabled",
            "Trending Topics",
            "Daily notifications for top trending searches",
            R.drawable.ic_trending_up,
            getBooleanPreference("trending_notifications_enabled", false),
            onToggle = { isChecked -> setBooleanPreference("trending_notifications_enabled", isChecked) }
        ))

        settingsList.add(SwitchSettingItem(
            "book_notifications_enabled",
            "Book Recommendations",
            "Featured books and reading reminders",
            R.drawable.ic_book,
            getBooleanPreference("book_notifications_enabled", true),
            onToggle = { isChecked -> setBooleanPreference("book_notifications_enabled", isChecked) }
        ))

        settingsList.add(SwitchSettingItem(
            "feature_discovery_enabled",
            "App Tips & Hidden Features",
            "Learn about Vault, AdBlock, and Pro Media Player",
            android.R.drawable.star_on,
            getBooleanPreference("feature_discovery_enabled", true),
            onToggle = { enabled ->
                setBooleanPreference("feature_discovery_enabled", enabled)
                if (enabled) {
                    // One tip is posted at once (a single run of FeatureDiscoveryWorker) when
                    // the switch is turned on; turning it off just saves false.
                    WorkManager.getInstance(requireContext())
                        .enqueue(OneTimeWorkRequest.from(FeatureDiscoveryWorker::class.java))
                }
            }
        ))

        // Reads the language copy kept in "ChromuxSettings"; showNewsLanguageDialog writes both
        // stores, so this label matches the dialog's choice. Any code other than "hi" or "en"
        // shows the auto label.
        val currentLang = getStringPreference("news_language", "auto")
        val langLabel = when (currentLang) {
            "hi" -> "Hindi"
            "en" -> "English"
            else -> "Auto (Based on system)"
        }

        settingsList.add(ActionItem(
            "news_language",
            "News Language",
            langLabel,
            android.R.drawable.ic_menu_sort_by_size,
            onClick = { showNewsLanguageDialog() }
        ))

        // -------- PRIVACY SETTINGS --------
        settingsList.add(TitledBlockItem("Privacy & Security"))
        settingsList.add(SwitchSettingItem(
            "https_only_mode",
            "HTTPS-Only Mode",
            "Block insecure connections automatically",
            android.R.drawable.ic_lock_lock,
            getBooleanPreference("https_only_mode", false),
            onToggle = { isChecked -> setBooleanPreference("https_only_mode", isChecked) }
        ))
        settingsList.add(SwitchSettingItem(
            "block_location_access",
            "Block Location Access",
            "Prevent all websites from accessing your location",
            android.R.drawable.ic_menu_mylocation,
            getBooleanPreference("block_location_access", false),
            onToggle = { isChecked -> setBooleanPreference("block_location_access", isChecked) }
        ))
        settingsList.add(SwitchSettingItem(
            "fingerprinting_protection",
            "Anti-Fingerprinting",
            "Randomize device data to prevent tracking",
            android.R.drawable.ic_lock_lock,
            getBooleanPreference("fingerprinting_protection", false),
            onToggle = { isChecked -> setBooleanPreference("fingerprinting_protection", isChecked) }
        ))
        settingsList.add(SwitchSettingItem(
            "ip_masking_enabled",
            "Enable IP Masking",
            "Spoof IP address and block WebRTC leaks",
            android.R.drawable.ic_menu_myplaces,
            getBooleanPreference("ip_masking_enabled", true),
            onToggle = { isChecked ->
                setBooleanPreference("ip_masking_enabled", isChecked)
                showSnackbar(if (isChecked) "IP Masking Enabled" else "IP Masking Disabled")
            }
        ))

        settingsList.add(SwitchSettingItem(
            "secure_dns_enabled",
            "Secure DNS (DoH)",
            "Encrypt DNS queries via Cloudflare",
            android.R.drawable.ic_menu_compass,
            getBooleanPreference("secure_dns_enabled", false),
            onToggle = { isChecked -> setBooleanPreference("secure_dns_enabled", isChecked) }
        ))

        settingsList.add(ActionItem(
            "clear_history",
            "Clear History",
            "Remove browsing history",
            android.R.drawable.ic_menu_recent_history,
            onClick = { showClearHistoryDialog() }
        ))

        settingsList.add(ActionItem(
            "clear_cache",
            "Clear Cache",
            "Free up space by removing temporary files",
            android.R.drawable.ic_menu_manage,
            onClick = { showClearCacheDialog() }
        ))

        settingsList.add(ActionItem(
            "clear_all_data",
            "Clear All Data",
            "Reset browser to default state",
            android.R.drawable.ic_menu_close_clear_cancel,
            onClick = { showClearAllDataDialog() }
        ))

        // -------- ABOUT --------
        settingsList.add(TitledBlockItem("About"))
        // A plain info row: the adapter makes its card clickable, but handleSettingClick does
        // nothing for it.
        settingsList.add(InfoSettingItem("Version", "3.6.0 (Pro Build)"))
        settingsList.add(ActionItem(
            "website",
            "Website",
            "Visit webapp.example",
            android.R.drawable.ic_menu_compass,
            onClick = { openWebsite() }
        ))
        settingsList.add(ActionItem(
            "privacy_policy",
            "Privacy Policy",
            "View our privacy policy",
            android.R.drawable.ic_lock_lock,
            onClick = { showPrivacyPolicy() }
        ))

        settingsList.add(ActionItem(
            "terms_conditions",
            "Terms & Conditions",
            "View terms of service",
            android.R.drawable.ic_menu_agenda,
            onClick = { showTermsConditions() }
        ))

        // The list always has entries at this point, so updateUI takes its non-empty branch.
        updateUI()
    }

    /**
     * Only ActionItem rows do anything here; switch rows act through their own listener and other
     * types are ignored.
     */
    fun handleSettingClick(settingItem: SettingItem) {
        when (settingItem) {
            is SwitchSettingItem -> {
                // handled via onToggle listener in adapter
            }
            is ActionItem -> settingItem.onClick()
            else -> {}
        }
    }

    fun applyTheme(isDarkMode: Boolean) {
        try {
            // Bails out when the fragment is detached, since the theme change and the lookup of
            // the web fragment need a live host.
            if (!isAdded || context == null) return

            // 1. Set Global Theme
            AppCompatDelegate.setDefaultNightMode(if (isDarkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)

            // 2. Refresh current Browser Fragment's Menu
            (activity as? MainActivity)?.findCurrentWebFragment()?.updateDarkModeSettings()

        } catch (e: Exception) {
            Log.e(TAG, "Error applying theme", e)
            showSnackbar("Failed to apply theme")
        }
    }

    private fun applyThemeStyling(isNightMode: Boolean) {
        val context = requireContext()
        // Night mode uses fixed literal colors; light mode resolves colors from resources.
        val textPrimary = if (isNightMode) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_primary)
        val textSecondary = if (isNightMode) Color.parseColor("#B3FFFFFF") else ContextCompat.getColor(context, R.color.text_secondary)
        val accentPrimary = if (isNightMode) Color.parseColor("#00E5FF") else ContextCompat.getColor(context, R.color.primary)

        // 1. Root background
        (binding.root as? RelativeLayout)?.setBackgroundResource(if (isNightMode) R.drawable.bg_menu_premium else R.drawable.bg_home_light)

        // 2. Header card
        val headerCard = binding.headerCard
        // The header is reached by child position: child 0 of the card is a row whose child 0 is
        // the icon and child 1 a text column with title at 0 and subtitle at 1. The casts are safe
        // casts, so if the layout order changes the styling is skipped silently rather than
        // crashing.
        val headerLinearLayout = headerCard.getChildAt(0) as? LinearLayout
        val headerIcon = headerLinearLayout?.getChildAt(0) as? ImageView
        val headerTextLayout = headerLinearLayout?.getChildAt(1) as? LinearLayout
        val titleText = headerTextLayout?.getChildAt(0) as? TextView
        val subtitleText = headerTextLayout?.getChildAt(1) as? TextView

        // Icon tint -> primary
        headerIcon?.setColorFilter(accentPrimary)
        titleText?.setTextColor(textPrimary)
        subtitleText?.setTextColor(textSecondary)

        // 3. Empty State
        val emptyLayout = binding.emptyState
        // Same positional lookup for the empty-state layout: icon at index 0, text at index 1.
        val emptyIcon = emptyLayout.getChildAt(0) as? ImageView
        val emptyText = emptyLayout.getChildAt(1) as? TextView
        emptyIcon?.setColorFilter(if (isNightMode) Color.parseColor("#4DFFFFFF") else Color.LTGRAY)
        emptyText?.setTextColor(textPrimary)

        // Dark status bar icons on the light theme
        val mainActivity = activity as? MainActivity
        // Passes true on the light theme and false in night mode.
        mainActivity?.setStatusBarIconColor(!isNightMode)
    }

    fun showSearchEngineDialog() {
        try {
            val searchEngines = ViewUtils.searchEngineNames
            val currentEngine = getStringPreference("search_engine", "Google")
            // indexOf gives -1 when the stored name is not among the engine names;
            // coerceAtLeast(0) then preselects the first entry.
            val selectedIndex = searchEngines.indexOf(currentEngine).coerceAtLeast(0)

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Choose Search Engine")
                .setSingleChoiceItems(searchEngines, selectedIndex) { dialog, which ->
                    val selectedEngine = searchEngines[which]
                    // Saved as soon as a row is tapped, with no confirm button; the list is not
                    // rebuilt because this row's summary is fixed text.
                    setStringPreference("search_engine", selectedEngine)
                    showSnackbar("Search engine changed to: $selectedEngine")
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing search engine dialog", e)
            showSnackbar("Error changing search engine")
        }
    }

    fun showClearAllDataDialog() {
        // All three clear dialogs work the same way: nothing is deleted unless the positive button
        // is pressed, and Cancel just closes the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear All Data")
            .setMessage("This will delete all data including bookmarks, history, and cache. Your Vault files will NOT be affected. This action cannot be undone.")
            .setPositiveButton("Clear All") { _, _ -> clearAllData() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun showClearHistoryDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear History")
            .setMessage("This will delete all browsing history. This action cannot be undone.")
            .setPositiveButton("Clear") { _, _ -> clearHistory() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun showClearCacheDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear Cache")
            .setMessage("This will clear all cached data and free up storage space. Continue?")
            .setPositiveButton("Clear") { _, _ -> clearCache() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun clearAllData() {
        try {
            // All deleting is done by ChromuxApplication.clearAllData; this method only reports the
            // outcome.
            (requireActivity().application as ChromuxApplication).clearAllData()
            showSnackbar("All data cleared successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing all data", e)
            showSnackbar("Failed to clear data")
        }
    }

    private fun clearHistory() {
        try {
            // The HistoryManager store is cleared first and stays cleared even if the database
            // step below fails.
            val context = requireContext()
            HistoryManager.getHistoryManager().clearHistory(context)
            try {
                // Any exception from the database call is logged and reported as a failure, then
                // returns early, so the outer catch is never reached for it.
                HistoryDatabase.getInstance(context).historyDao().clearAllHistory()
            } catch (e: Exception) {
                Log.e(TAG, "Error clearing history database", e)
                showSnackbar("Failed to clear history")
                return
            }
            showSnackbar("History cleared successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing history", e)
            showSnackbar("Failed to clear history")
        }
    }

    private fun clearCache() {
        try {
            val context = requireContext()
            try {
                // A fresh WebView is created only to run its clear methods; clearCache(true) also
                // removes the disk cache files.
                val webView = WebView(context)
                webView.clearCache(true)
                webView.clearHistory()
                webView.clearFormData()
                webView.destroy()
                // deleteRecursively removes the app's cache directories along with their contents;
                // either may be null and is then skipped.
                context.cacheDir?.deleteRecursively()
                context.externalCacheDir?.deleteRecursively()
            } catch (e: Exception) {
                Log.e("BrowserUtils", "clearWebCache error", e)
            }
            // Shown even when the inner block failed, because the inner catch only logs.
            showSnackbar("Cache cleared successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing cache", e)
            showSnackbar("Failed to clear cache")
        }
    }

    fun openWebsite() {
        try {
            // Does nothing unless the host is MainActivity; addNewTab returns the tab id that
            // handleTabSwitch then brings to the front.
            val main = activity as? MainActivity ?: return
            val tabId = main.addNewTab("https://webapp.example", "Chromux Website")
            main.handleTabSwitch(tabId)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening website", e)
            showSnackbar("Failed to open website")
        }
    }

    fun showPrivacyPolicy() {
        try {
            val main = activity as? MainActivity ?: return
            // Loads a page bundled in the APK's assets in a new tab, in the same way as
            // openWebsite.
            val tabId = main.addNewTab("file:///android_asset/privacy_policy.html", "Privacy Policy")
            main.handleTabSwitch(tabId)
        } catch (e: Exception) {
            Log.e(TAG, "Error showing privacy policy", e)
            showSnackbar("Failed to open privacy policy")
        }
    }

    fun showTermsConditions() {
        try {
            val main = activity as? MainActivity ?: return
            val tabId = main.addNewTab("file:///android_asset/terms_conditions.html", "Terms & Conditions")
            main.handleTabSwitch(tabId)
        } catch (e: Exception) {
            Log.e(TAG, "Error showing terms conditions", e)
            showSnackbar("Failed to open terms conditions")
        }
    }

    fun showVideoSpeedDialog() {
        try {
            // Labels and stored values are parallel arrays, so index i of one matches index i of
            // the other; a stored "1.25", for example, gives index 2 and preselects "1.25x".
            val speeds = arrayOf("0.5x", "1.0x", "1.25x", "1.5x", "2.0x")
            val values = arrayOf("0.5", "1.0", "1.25", "1.5", "2.0")
            val current = getStringPreference("vp_speed", "1.0")
            // Unknown values fall back to the default "1.0"
            val index = values.indexOf(current).let { if (it < 0) 1 else it }

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Default Playback Speed")
                .setSingleChoiceItems(speeds, index) { dialog, which ->
                    setStringPreference("vp_speed", values[which])
                    showSnackbar("Default speed set to ${speeds[which]}")
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing speed dialog", e)
        }
    }

    /**
     * Works like the speed dialog over the "vp_seek" key: a stored "15" preselects index 2, and
     * picking "5 sec" stores "5".
     */
    private fun showSeekDurationDialog() {
        try {
            val durations = arrayOf("5 sec", "10 sec", "15 sec")
            val values = arrayOf("5", "10", "15")
            val current = getStringPreference("vp_seek", "10")
            // Unknown values fall back to the default "10"
            val index = values.indexOf(current).let { if (it < 0) 1 else it }

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Seek Duration")
                .setSingleChoiceItems(durations, index) { dialog, which ->
                    setStringPreference("vp_seek", values[which])
                    showSnackbar("Seek duration set to ${durations[which]}")
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing seek duration dialog", e)
        }
    }

    fun showFavoriteCategoriesDialog() {
        try {
            val items = arrayOf("Technology", "Sports", "Entertainment", "Business", "Science", "Health", "Gaming", "Auto", "Lifestyle")
            val codes = arrayOf("technology", "sports", "entertainment", "business", "science", "health", "gaming", "auto", "lifestyle")
            
            val prefs = requireContext().getSharedPreferences("news_settings", Context.MODE_PRIVATE)
            // Favorites are stored as comma-joined codes; an empty string splits to one empty
            // piece, which the filter drops, giving no checked topics.
            val currentFavorites = prefs.getString("favorite_categories", "")?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()
            
            // Checks each topic whose code is already stored, keeping the display names and codes
            // aligned by index.
            val checkedItems = BooleanArray(items.size) { i -> currentFavorites.contains(codes[i]) }

            // Unlike the single-choice dialogs, ticks only change checkedItems; nothing is saved
            // until Save is pressed, so Cancel discards them.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Favorite Topics (Boost Algorithm)")
                .setMultiChoiceItems(items, checkedItems) { _, which, isChecked ->
                    checkedItems[which] = isChecked
                }
                .setPositiveButton("Save") { _, _ ->
                    val selected = mutableListOf<String>()
                    // Rebuilds the value in display order, so ticking Science then Sports saves
                    // "sports,science"; saving with nothing ticked stores an empty string.
                    for (i in checkedItems.indices) {
                        if (checkedItems[i]) selected.add(codes[i])
                    }
                    prefs.edit().putString("favorite_categories", selected.joinToString(",")).apply()
                    showSnackbar("Personalization updated! Pull-to-refresh News feed to see changes.")
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing categories dialog", e)
        }
    }

    fun showNewsLanguageDialog() {
        try {
            val items = arrayOf("Auto (Based on system)", "Hindi (हिंदी)", "English")
            val codes = arrayOf("auto", "hi", "en")
            
            val prefs = requireContext().getSharedPreferences("news_settings", Context.MODE_PRIVATE)
            // An unknown stored code makes indexOf return -1, and coerceAtLeast(0) turns that into
            // the "auto" entry.
            val currentLang = prefs.getString("news_language", "auto")
            val index = codes.indexOf(currentLang).coerceAtLeast(0)

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Select News Language")
                .setSingleChoiceItems(items, index) { dialog, which ->
                    val newLang = codes[which]
                    // Written to both stores: "news_settings" for the news side and
                    // "ChromuxSettings" for this screen's row summary.
                    prefs.edit().putString("news_language", newLang).apply()
                    setStringPreference("news_language", newLang)
                    showSnackbar("Language set to ${items[which]}")
                    // Rebuilds the list so the News Language summary changes at once; picking
                    // "Hindi (हिंदी)" stores "hi" and the row then reads "Hindi".
                    loadSettings()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing language dialog", e)
        }
    }

    fun setBooleanPreference(key: String, value: Boolean) {
        try {
            // With no attached context, requireContext throws; the catch logs it, so the write is
            // dropped.
            val prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putBoolean(key, value).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Error setting preference", e)
        }
    }

    /**
     * Has no attached check of its own; when detached, the requireContext exception is caught and
     * the default is returned.
     */
    private fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return try {
            val prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting preference", e)
            defaultValue
        }
    }

    private fun getStringPreference(key: String, defaultValue: String): String {
        return try {
            // Returns the default without logging when detached, unlike the boolean reader.
            if (!isAdded || context == null) return defaultValue
            val prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.getString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            Log.e(TAG, "Error getting string preference: $key", e)
            defaultValue
        }
    }

    private fun setStringPreference(key: String, value: String) {
        try {
            // Drops the write when detached, so a result that arrives after detaching leaves the
            // stored value unchanged.
            if (!isAdded || context == null) return
            val prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putString(key, value).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Error setting string preference: $key", e)
        }
    }

    /**
     * Does nothing when there is no view; a Toast is used only when building or showing the
     * Snackbar throws.
     */
    fun showSnackbar(message: String) {
        try {
            // Check if the fragment is still attached and its root view exists
            view?.let { fragmentView ->
                Snackbar.make(fragmentView, message, Snackbar.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error showing snackbar", e)
            // Fallback to toast if Snackbar fails
            try {
                // Toast gets the nullable context directly; any error from it is caught and
                // logged, so showSnackbar never throws.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            } catch (toastError: Exception) {
                Log.e(TAG, "Error showing toast", toastError)
            }
        }
    }

    private fun updateUI() {
        // Shows the empty-state layout in place of the list when there are no rows.
        if (settingsList.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            // Full refresh, since the list was cleared and refilled in place and rows may have
            // shifted.
            settingsAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    /**
     * Inner class so that bind can call the fragment's requireContext; it reads the same list
     * object the fragment refills.
     */
    inner class SettingsAdapter(
        private val settings: List<SettingItem>,
        private val onItemClick: (SettingItem) -> Unit
    ) : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

        /**
         * Every row uses the item_settings layout; row types differ only in how bind configures
         * it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_settings, parent, false)
            return SettingsViewHolder(view)
        }

        /**
         * Every bind fully resets the recycled view, because a holder can show any row type.
         */
        override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
            val setting = settings[position]
            holder.bind(setting)
        }

        override fun getItemCount(): Int = settings.size

        inner class SettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val titleText: TextView = itemView.findViewById(R.id.setting_title)
            private val summaryText: TextView = itemView.findViewById(R.id.setting_summary)
            private val switchView: Switch = itemView.findViewById(R.id.setting_switch)
            private val cardView: MaterialCardView = itemView.findViewById(R.id.setting_card)

            /**
             * Every branch sets the switch visibility, card click state and title size itself,
             * since a recycled holder keeps whatever the previous row set.
             */
            fun bind(settingItem: SettingItem) {
                titleText.text = settingItem.title
                summaryText.text = settingItem.summary
                // Hidden when the summary is null or empty, so rows without a summary take up less
                // space.
                summaryText.visibility = if (settingItem.summary.isNullOrEmpty()) View.GONE else View.VISIBLE

                // Read again on every bind from the item view's own configuration, so rows follow
                // the current theme.
                val isDarkMode = (itemView.context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES

                when (settingItem) {
                    is TitledBlockItem -> {
                        switchView.visibility = View.GONE
                        // Section headers are not clickable and use a larger title in the primary
                        // color.
                        cardView.setOnClickListener(null)
                        cardView.isClickable = false
                        titleText.textSize = 18f
                        titleText.setTextColor(requireContext().getColor(R.color.primary))
                    }

                    is SwitchSettingItem -> {
                        switchView.visibility = View.VISIBLE
                        // The old listener must be removed before isChecked is set, otherwise
                        // restoring this row's state on a recycled holder would fire the previous
                        // row's onToggle and write to the wrong preference.
                        switchView.setOnCheckedChangeListener(null)
                        switchView.isChecked = settingItem.checked

                        // --- NEON SWITCH COLOR LOGIC ---
                        val accentColor = if (isDarkMode) Color.parseColor("#00E5FF") else ContextCompat.getColor(itemView.context, R.color.primary)
                        val offThumb = if (isDarkMode) Color.parseColor("#80FFFFFF") else Color.LTGRAY
                        val onThumb = if (isDarkMode) Color.LTGRAY else Color.WHITE

                        // The first matching state wins: checked thumbs take accentColor,
                        // unchecked thumbs take the onThumb value.
                        val thumbColors = ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
                            intArrayOf(accentColor, onThumb)
                        )

                        // Checked tracks use a fixed color in night mode and accentColor with 120
                        // as its alpha in light mode; unchecked tracks use
                        // offThumb.
                        val trackColors = ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
                            intArrayOf(
                                if (isDarkMode) Color.parseColor("#4D00E5FF") else ColorUtils.setAlphaComponent(accentColor, 120),
                                offThumb
                            )
                        )

                        switchView.thumbTintList = thumbColors
                        switchView.trackTintList = trackColors

                        // Also updates the item's checked field, so a later rebind shows the new
                        // state without reading the preference again.
                        switchView.setOnCheckedChangeListener { _, isChecked ->
                            settingItem.checked = isChecked
                            settingItem.onToggle(isChecked)
                        }

                        // The card is not clickable for switch rows, so only the switch itself
                        // toggles.
                        cardView.setOnClickListener(null)
                        cardView.isClickable = false
                        titleText.textSize = 16f
                        val txtColor = if (isDarkMode) Color.WHITE else ContextCompat.getColor(itemView.context, R.color.text_primary)
                        titleText.setTextColor(txtColor)
                    }

                    is ActionItem, is InfoSettingItem -> {
                        switchView.visibility = View.GONE
                        // Both action and info rows get a clickable card, but only action rows do
                        // anything in handleSettingClick.
                        cardView.setOnClickListener { onItemClick(settingItem) }
                        cardView.isClickable = true
                        titleText.textSize = 16f
                        titleText.setTextColor(requireContext().getColor(R.color.text_primary))
                    }
                }
            }
        }
    }
}
