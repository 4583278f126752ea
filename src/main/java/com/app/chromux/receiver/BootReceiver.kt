/*
 * Reacts to boot and package-update broadcasts by keeping app state in the ChromuxPrefs shared
 * preferences. onReceive matches the intent action and routes it to one handler. A normal boot
 * seeds missing browser defaults, clears the cache at most once a week, and records boot time and
 * count. An update of this package records the version, update time and count, then removes temp_
 * files from the cache directory. Every handler catches its own exceptions and only logs them, so
 * one failing step never escapes the receiver.
 */
package com.app.chromux.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import unnamed.AppLog

class BootReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "BootReceiver"
        private const val PREFS_NAME = "ChromuxPrefs"
        /**
         * These action strings are compared verbatim with intent.action in onReceive; any other
         * action falls through the when and is ignored.
         */
        private const val ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED"
        private const val ACTION_LOCKED_BOOT_COMPLETED = "android.intent.action.LOCKED_BOOT_COMPLETED"
        private const val ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED"
        private const val ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED"
        private const val ACTION_PACKAGE_UPDATED = "android.intent.action.PACKAGE_UPDATED"
    }

    /**
     * Logs the action through AppLog first, then dispatches; the outer catch sends any failure in
     * logging or dispatch to logcat instead of letting it leave onReceive.
     */
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val action = intent.action
            AppLog.log(context, "BootReceiver Received: $action")

            when (action) {
                ACTION_BOOT_COMPLETED -> {
                    handleBootCompleted(context)
                }
                ACTION_LOCKED_BOOT_COMPLETED -> {
                    handleLockedBootCompleted(context)
                }
                // MY_PACKAGE_REPLACED is sent only for this app itself, so it goes straight to
                // handleAppUpdated, while the broader PACKAGE_REPLACED is filtered by package name
                // first.
                ACTION_MY_PACKAGE_REPLACED -> {
                    handleAppUpdated(context, intent)
                }
                ACTION_PACKAGE_REPLACED -> {
                    handlePackageReplaced(context, intent)
                }
                ACTION_PACKAGE_UPDATED -> {
                    handlePackageUpdated(context, intent)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error in onReceive", e)
        }
    }

    /**
     * Handle normal boot completion
     */
    private fun handleBootCompleted(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

            // Read device info
            val androidVersion = Build.VERSION.RELEASE
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            // Initialize any browser-specific settings after boot
            initializeBrowserSettings(prefs)

            // Clean up old cache files if needed
            cleanupOldCacheFiles(context, prefs)

            // Track boot time and boot count
            prefs.edit()
                .putLong("last_boot_time", System.currentTimeMillis())
                .putInt("boot_count", prefs.getInt("boot_count", 0) + 1)
                .apply()

        } catch (e: Exception) {
            Log.e(TAG, "Error handling boot completed", e)
        }
    }

    /**
     * Handle locked boot completion (device encrypted)
     */
    private fun handleLockedBootCompleted(context: Context) {
        try {
            // This is called before user unlocks the device
            val androidVersion = Build.VERSION.RELEASE
            val appId = context.packageName
        } catch (e: Exception) {
            Log.e(TAG, "Error handling locked boot", e)
        }
    }

    /**
     * Handle package replacement (app update)
     */
    private fun handlePackageReplaced(context: Context, intent: Intent) {
        try {
            // For package broadcasts the data is a package: URI, so dataString reads like
            // package:<name>, and it is null when no data is attached.
            val packageName = intent.dataString

            // Check if it's our app being updated
            if (packageName != null && packageName.contains(context.packageName)) {
                handleAppUpdated(context, intent)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error handling package replaced", e)
        }
    }

    /**
     * Handle package update
     */
    private fun handlePackageUpdated(context: Context, intent: Intent) {
        try {
            val packageName = intent.dataString

            // Check if it's our app being updated
            if (packageName != null && packageName.contains(context.packageName)) {
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error handling package updated", e)
        }
    }

    /**
     * Handle app update (after package replaced)
     */
    private fun handleAppUpdated(context: Context, intent: Intent) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val updatedPackage = intent.dataString

            // Get update information
            val previousVersion = prefs.getString("last_app_version", "unknown")
            val currentVersion = "3.6.0"

            // Save version info for update tracking
            prefs.edit()
                .putString("last_app_version", currentVersion)
                .putLong("last_update_time", System.currentTimeMillis())
                .putInt("update_count", prefs.getInt("update_count", 0) + 1)
                .apply()

            // Perform post-update tasks
            performPostUpdateTasks(context, prefs)

        } catch (e: Exception) {
            Log.e(TAG, "Error handling app update", e)
        }
    }

    /**
     * Initialize browser settings after boot
     */
    private fun initializeBrowserSettings(prefs: SharedPreferences) {
        try {
            // Check if settings need initialization
            val needsInit = !prefs.contains("settings_initialized_after_boot")

            if (needsInit) {
                val editor = prefs.edit()

                // Initialize default browser settings if not set
                if (!prefs.contains("javascript_enabled")) {
                    editor.putBoolean("javascript_enabled", true)
                }

                if (!prefs.contains("block_popups")) {
                    editor.putBoolean("block_popups", true)
                }

                if (!prefs.contains("dark_mode")) {
                    editor.putBoolean("dark_mode", false)
                }

                if (!prefs.contains("search_engine")) {
                    editor.putString("search_engine", "Google")
                }

                // Mark that settings have been initialized after boot
                editor.putBoolean("settings_initialized_after_boot", true)
                editor.putLong("settings_init_time", System.currentTimeMillis())

                editor.apply()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error initializing browser settings", e)
        }
    }

    /**
     * Clean up old cache files
     */
    private fun cleanupOldCacheFiles(context: Context, prefs: SharedPreferences) {
        try {
            // Check when we last cleaned up cache
            val lastCleanup = prefs.getLong("last_cache_cleanup", 0)
            val currentTime = System.currentTimeMillis()
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the Long factor at the end makes the final
            // product a Long.
            val oneWeek = 7 * 24 * 60 * 60 * 1000L // 7 days in milliseconds

            // Clean up if it's been more than a week
            if (currentTime - lastCleanup > oneWeek) {
                try {
                    // deleteRecursively removes the cache directory's contents and the directory
                    // itself; its own try keeps a throwing delete from skipping the timestamp
                    // write below.
                    context.cacheDir?.deleteRecursively()
                } catch (e: Exception) {
                    Log.e(TAG, "Error deleting cache", e)
                }

                // The cleanup time is stored whether or not deletion succeeded, so the next
                // attempt waits another full week.
                prefs.edit()
                    .putLong("last_cache_cleanup", currentTime)
                    .apply()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up cache files", e)
        }
    }

    /**
     * Perform tasks after app update
     */
    private fun performPostUpdateTasks(context: Context, prefs: SharedPreferences) {
        try {
            val lastVersion = prefs.getString("last_app_version", "")
            val currentVersion = "3.6.0"

            // Perform version-specific migrations if needed
            if (!lastVersion.isNullOrEmpty() && lastVersion != currentVersion) {
                performVersionMigration(context, prefs, lastVersion, currentVersion)
            }

            // Clear temporary files
            clearTemporaryFiles(context)

        } catch (e: Exception) {
            Log.e(TAG, "Error performing post-update tasks", e)
        }
    }

    /**
     * Perform version-specific migrations
     */
    private fun performVersionMigration(context: Context, prefs: SharedPreferences, oldVersion: String, newVersion: String) {
        try {
            context.packageName
        } catch (e: Exception) {
            Log.e(TAG, "Error performing version migration", e)
        }
    }

    /**
     * Clear temporary files
     */
    private fun clearTemporaryFiles(context: Context) {
        try {
            // Clear cache directory of temporary files
            context.cacheDir?.listFiles()?.forEach { file ->
                if (file.isFile && file.name.startsWith("temp_")) {
                    file.delete()
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error clearing temporary files", e)
        }
    }
}
