/*
 * Boots the app process: onCreate runs a fixed chain of setup steps, and each step catches its own
 * errors, so a failure is logged and the later steps still run. The steps share two companion
 * fields, instance and prefs. prefs is opened second because applyTheme, initializeSecurity and
 * the Remote Config callback all read or write it. Firebase setup ends with an async Remote Config
 * fetch whose result is copied into prefs. WebView setup posts a delayed warm-up to the main
 * thread, while the memory callbacks and clearAllData delete caches and stored web data.
 */
package com.app.chromux

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.MutableContextWrapper
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.webkit.WebViewFeature
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.app.chromux.calendar.worker.FestivalReminderWorker
import com.app.chromux.news.workers.NewsUpdateWorker
import com.app.chromux.store.PriceAlertWorker
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit
import kotlin.io.deleteRecursively
import unnamed.AnalyticsLogger
import unnamed.CompatibilityChecker
import unnamed.IoScopeHolder
import unnamed.AppLog

class ChromuxApplication : Application() {
	override fun onCreate() {
		super.onCreate()
		instance = this
		AppLog.log(this, "Application onCreate Started")

		// Order matters: initializeSharedPreferences must run before applyTheme and
		// initializeSecurity, which read prefs and silently fall back to defaults if it is still
		// null.
		try {
			initializeFirebase()
			initializeSharedPreferences()
			initializeWebView()
			initializeGlide()
			initializeImageCache()
			checkCompatibility()
			applyTheme()
			scheduleBackgroundWork()
			initializeSecurity()
		} catch (e: Exception) {
			Log.e(TAG, "Application initialization error", e)
		}
	}

	/**
	 * FirebaseApp.initializeApp runs first so the later getInstance calls find an initialized
	 * default app.
	 */
	private fun initializeFirebase() {
		try {
			FirebaseApp.initializeApp(this)
			FirebaseCrashlytics.getInstance().apply {
				setCrashlyticsCollectionEnabled(true)
				log("Chromux v3.6.0 started")
			}
			FirebaseMessaging.getInstance().apply {
				subscribeToTopic("all")
				subscribeToTopic("books")
				subscribeToTopic("chromux")
			}
			// Notification channels exist only from API 26, so the channel is built and registered
			// only on those versions. It is the channel of the push notifications for the topics
			// above (MyFirebaseMessagingService posts on it).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel("fcm_default_channel", "Chromux Notifications", NotificationManager.IMPORTANCE_HIGH)
					.apply {
						getSystemService(NotificationManager::class.java)?.createNotificationChannel(this)
					}
			}
			// Analytics setup and the Crashlytics log line each have their own try, so a failure
			// in either still lets fetchRemoteConfig run.
			try {
				packageName
				AnalyticsLogger.analytics = FirebaseAnalytics.getInstance(this)
			} catch (e: Exception) {
				Log.e("ChromuxAnalytics", "Error initializing analytics", e)
			}
			try {
				val message = "Chromux application started"
				FirebaseCrashlytics.getInstance()
					.log(message)
			} catch (e: Exception) {
				Log.e("ChromuxAnalytics", "Error logging message: Chromux application started", e)
			}
			fetchRemoteConfig()
		} catch (e: Exception) {
			Log.e(TAG, "Firebase initialization failed (non-fatal)", e)
		}
	}

	/**
	 * Settings allow a real fetch at most once per hour (3600 seconds), and the default of true is
	 * what getBoolean returns until a fetch activates a value. Inside apply, this is the
	 * FirebaseRemoteConfig instance, which the listener passes on.
	 */
	private fun fetchRemoteConfig() {
		try {
			FirebaseRemoteConfig.getInstance().apply {
				setConfigSettingsAsync(
					FirebaseRemoteConfigSettings.Builder()
						.setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1)).build()
				)
				setDefaultsAsync(mapOf("show_advertisements" to true))
				// A Task listener added without an executor runs on the main thread, so it fires
				// after onCreate has returned and prefs is already set.
				fetchAndActivate().addOnCompleteListener { task -> onRemoteConfigFetched(this, task) }
			}
		} catch (e: Exception) {
			Log.e(TAG, "Error fetching remote config", e)
		}
	}

	private fun initializeSharedPreferences() {
		try {
			prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
			// The != false test counts both a missing key (default true) and a null prefs as a
			// first launch. For example, on a fresh install getBoolean returns true, so both flags
			// are written. If prefs is null, the ?. chain writes nothing.
			if (prefs?.getBoolean("first_launch", true) != false) {
				prefs?.edit()
					?.putBoolean("first_launch", false)
					?.putBoolean("show_advertisements", true)
					?.apply()
			}
		} catch (e: Exception) {
			Log.e(TAG, "SharedPreferences initialization failed", e)
			// A second attempt to open the same prefs file, so later steps still get a non-null
			// prefs when possible.
			prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
		}
	}

	private fun initializeGlide() {
		try {
			val glideConfig = GlideBuilder().apply {
				// 50 * 1024 * 1024L is 52,428,800 bytes, computed in Long arithmetic because of
				// the L suffix.
				setDiskCache(InternalCacheDiskCacheFactory(this@ChromuxApplication, 50 * 1024 * 1024L))
				val options = RequestOptions()
					.format(DecodeFormat.PREFER_RGB_565)
					.timeout(8000)
					.priority(Priority.HIGH)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.skipMemoryCache(false)
				setDefaultRequestOptions(options)
			}
			Glide.init(this, glideConfig)
		} catch (e: Exception) {
			Log.e(TAG, "Error initializing Glide", e)
		}
	}

	private fun initializeImageCache() {
		try {
			// Lazily create the shared holder instance (double-checked locking)
			if (IoScopeHolder.instance == null) {
				// The second null check inside the lock keeps two threads that both passed the
				// outer check from each creating an instance.
				synchronized(IoScopeHolder.lock) {
					if (IoScopeHolder.instance == null) {
						IoScopeHolder.instance = IoScopeHolder()
					}
				}
			}
			try {
				val glideConfig = GlideBuilder().apply {
					setDiskCache(InternalCacheDiskCacheFactory(this@ChromuxApplication, 50 * 1024 * 1024L))
					setDefaultRequestOptions(
						RequestOptions()
							.format(DecodeFormat.PREFER_RGB_565)
							.timeout(8000)
							.priority(Priority.HIGH)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.skipMemoryCache(false)
					)
				}
				Glide.init(this, glideConfig)
			} catch (e: Exception) {
				Log.e("ImageCacheManager", "Error optimizing cache settings", e)
			}
		} catch (e: Exception) {
			Log.e(TAG, "Error initializing image cache manager", e)
		}
	}

	private fun initializeWebView() {
		try {
			// From API 28, each process that uses WebView needs its own data directory. Any
			// process whose name differs from the package name, which is the main process, gets
			// its name as a suffix. This must happen before any WebView is created in the process,
			// which is why it precedes the warm-up.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				val processName = Application.getProcessName()
				if (!processName.isNullOrEmpty() && packageName != processName) {
					try {
						WebView.setDataDirectorySuffix(processName)
					} catch (e: Exception) {
						Log.e(TAG, "setDataDirectorySuffix failed", e)
					}
				}
			}
			try {
				WebViewFeature.isFeatureSupported("STARTUP_FEATURE_SET_DIRECTORY_BASE_PATHS")
			} catch (e: Exception) {
				e.message
			}
			// WebView must be built on the UI thread, so the warm-up is posted to the main looper
			// and runs 300 ms later, after onCreate has finished.
			Handler(Looper.getMainLooper()).postDelayed(
				{
					warmUpWebView(this@ChromuxApplication)
				},
				300,
			)
		} catch (e: Exception) {
			Log.e(TAG, "WebView initialization failed", e)
		}
	}

	private fun checkCompatibility() {
		try {
			// Lazily create the checker instance (double-checked locking)
			if (CompatibilityChecker.instance == null) {
				synchronized(CompatibilityChecker.lock) {
					if (CompatibilityChecker.instance == null) {
						CompatibilityChecker.instance = CompatibilityChecker()
					}
				}
			}
			// Only the summary string leaves this method, sent to AnalyticsLogger under
			// "compatibility_summary".
			val report = CompatibilityChecker.report()
			val snapshot = CompatibilityChecker.snapshot(this)
			val summary = CompatibilityChecker.summary(this)
			report.toString()
			snapshot.toString()
			AnalyticsLogger.logCompatibility(
				Bundle().apply {
					putString("compatibility_summary", summary)
				}
			)
		} catch (e: Exception) {
			Log.e(TAG, "Error checking compatibility", e)
			// The inner try keeps a Crashlytics failure from escaping the error handler itself.
			try {
				Log.e("ChromuxAnalytics", "Exception recorded: ${e.message}", e)
				FirebaseCrashlytics.getInstance().recordException(e)
			} catch (e2: Exception) {
				Log.e("ChromuxAnalytics", "Error recording exception", e2)
			}
		}
	}

	private fun applyTheme() {
		try {
			// A missing key or a null prefs gives false, so the mode passed is MODE_NIGHT_NO.
			val isDark = prefs?.getBoolean("dark_mode", false) ?: false
			AppCompatDelegate.setDefaultNightMode(
				if (isDark) AppCompatDelegate.MODE_NIGHT_YES
				else AppCompatDelegate.MODE_NIGHT_NO
			)
		} catch (e: Exception) {
			Log.e(TAG, "Theme application failed", e)
			try {
				Log.e("ChromuxAnalytics", "Exception recorded: ${e.message}", e)
				FirebaseCrashlytics.getInstance().recordException(e)
			} catch (e2: Exception) {
				Log.e("ChromuxAnalytics", "Error recording exception", e2)
			}
		}
	}

	private fun scheduleBackgroundWork() {
		try {
			// All three jobs share these constraints and run only with a connected network and a
			// battery that is not low.
			val constraints = Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.setRequiresBatteryNotLow(true)
				.build()

			// The job repeats every 4 hours and may run during the last 1 hour of each period. The
			// price job uses 12 hours with a 2-hour window, and the festival job 24 hours with a
			// 4-hour window.
			val newsWork = PeriodicWorkRequest.Builder(
				NewsUpdateWorker::class.java,
				4, TimeUnit.HOURS,
				1, TimeUnit.HOURS
			)
				.setConstraints(constraints)
				.setBackoffCriteria(
					BackoffPolicy.EXPONENTIAL,
					MIN_BACKOFF_MILLIS,
					TimeUnit.MILLISECONDS
				)
				.build()

			val priceWork = PeriodicWorkRequest.Builder(
				PriceAlertWorker::class.java,
				12, TimeUnit.HOURS,
				2, TimeUnit.HOURS
			)
				.setConstraints(constraints)
				.setBackoffCriteria(
					BackoffPolicy.EXPONENTIAL,
					MIN_BACKOFF_MILLIS,
					TimeUnit.MILLISECONDS
				)
				.build()

			val festivalWork = PeriodicWorkRequest.Builder(
				FestivalReminderWorker::class.java,
				24, TimeUnit.HOURS,
				4, TimeUnit.HOURS
			)
				.setConstraints(constraints)
				.setBackoffCriteria(
					BackoffPolicy.EXPONENTIAL,
					MIN_BACKOFF_MILLIS,
					TimeUnit.MILLISECONDS
				)
				.build()

			WorkManager.getInstance(this).apply {
				// KEEP leaves an already scheduled job with the same unique name untouched, so
				// running this on every launch does not restart the periods.
				enqueueUniquePeriodicWork(
					"news_update_work",
					ExistingPeriodicWorkPolicy.KEEP,
					newsWork
				)
				enqueueUniquePeriodicWork(
					"price_alert_work",
					ExistingPeriodicWorkPolicy.KEEP,
					priceWork
				)
				enqueueUniquePeriodicWork(
					"festival_reminder_work",
					ExistingPeriodicWorkPolicy.KEEP,
					festivalWork
				)
			}
		} catch (e: Exception) {
			Log.e(TAG, "Error scheduling background work", e)
		}
	}

	private fun initializeSecurity() {
		try {
			// The flag is cleared after clearSensitiveData returns, so the wipe happens once per
			// time the flag is set. clearSensitiveData catches its own errors, so the flag is
			// reset even if the wipe failed partway.
			if (prefs?.getBoolean("logged_out", false) == true) {
				clearSensitiveData()
				prefs?.edit()?.putBoolean("logged_out", false)?.apply()
			}
		} catch (e: Exception) {
			Log.e(TAG, "Security initialization failed", e)
		}
	}

	private fun clearSensitiveData() {
		try {
			// removeAllCookies(null) runs without a completion callback, and flush then writes the
			// cookie store to disk. deleteRecursively removes cacheDir itself as well as its
			// contents.
			CookieManager.getInstance().removeAllCookies(null)
			CookieManager.getInstance().flush()
			WebStorage.getInstance().deleteAllData()
			this.cacheDir.deleteRecursively()
		} catch (e: Exception) {
			Log.e(TAG, "Failed to clear sensitive data", e)
		}
	}

	fun clearAllData() {
		try {
			// Clearing prefs also removes first_launch, so the next start counts as a first
			// launch.
			prefs?.edit()?.clear()?.apply()
			WebStorage.getInstance().deleteAllData()
			CookieManager.getInstance().removeAllCookies(null)
			CookieManager.getInstance().flush()
			this.cacheDir.deleteRecursively()
			// Every top-level entry under filesDir is deleted except one named "secure_vault".
			// listFiles returns null when the directory cannot be listed, and then nothing is
			// deleted.
			filesDir.listFiles()?.forEach {
				if (it.name != "secure_vault") it.deleteRecursively()
			}
			// All WorkManager work is cancelled. Because KEEP then finds no existing jobs, the
			// next onCreate schedules all three again.
			WorkManager.getInstance(this).cancelAllWork()
		} catch (e: Exception) {
			Log.e(TAG, "Failed to data clear", e)
			try {
				Log.e("ChromuxAnalytics", "Exception recorded: ${e.message}", e)
				FirebaseCrashlytics.getInstance().recordException(e)
			} catch (e2: Exception) {
				Log.e("ChromuxAnalytics", "Error recording exception", e2)
			}
		}
	}

	fun getAppVersion(): String = try {
		// versionName can be null, and a missing package throws. Both cases give "Unknown".
		packageManager.getPackageInfo(packageName, 0)?.versionName ?: "Unknown"
	} catch (e: Exception) {
		Log.e(TAG, "Failed to get app version", e); "Unknown"
	}

	override fun onTerminate() {
		// Android calls onTerminate only in emulated processes, so on devices these fields are
		// never cleared this way.
		super.onTerminate()
		try {
			instance = null
			prefs = null
		} catch (e: Exception) {
			Log.e(TAG, "Error during termination", e)
		}
	}

	override fun onTrimMemory(level: Int) {
		super.onTrimMemory(level)
		// Only the three RUNNING levels, sent while the process is still in the foreground, delete
		// the cache. Levels such as UI_HIDDEN or BACKGROUND do nothing here.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			try {
				this.cacheDir.deleteRecursively()
			} catch (e: Exception) {
				Log.e(TAG, "Error during memory trim", e)
			}
		}
	}

	override fun onLowMemory() {
		super.onLowMemory()
		try {
			this.cacheDir.deleteRecursively()
			// Passes the critical level through onTrimMemory, so the same trim handling runs after
			// the cache deletion.
			onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
		} catch (e: Exception) {
			Log.e(TAG, "Error handling low memory", e)
		}
	}

	private fun onRemoteConfigFetched(remoteConfig: FirebaseRemoteConfig, task: Task<*>) {
		// On failure prefs keeps its earlier value. On success the activated value, or the default
		// of true, replaces the one written on first launch.
		if (task.isSuccessful) {
			val showAdvertisements = remoteConfig.getBoolean("show_advertisements")
			prefs?.edit()?.putBoolean("show_advertisements", showAdvertisements)?.apply()
		}
	}

	companion object {
		private const val TAG = "ChromuxApplication"
		/**
		 * The single prefs file that every read and write in this class uses.
		 */
		private const val PREFS_NAME = "ChromuxSettings"

		private const val MIN_BACKOFF_MILLIS: Long = 10000

		@Volatile
		private var instance: ChromuxApplication? = null
		@Volatile
		private var prefs: SharedPreferences? = null

		/**
		 * Creating a throwaway WebView loads the WebView provider into the process. It is destroyed
		 * 200 ms later, about 500 ms after the warm-up was scheduled.
		 */
		internal fun warmUpWebView(application: ChromuxApplication) {
			try {
				val wrapper = MutableContextWrapper(application)
				val warmupView = WebView(wrapper)
				warmupView.loadUrl("about:blank")
				Handler(Looper.getMainLooper()).postDelayed(
					{
						destroyWarmupView(warmupView)
					},
					200,
				)
			} catch (e: Exception) {
				e.message
			}
		}

		internal fun destroyWarmupView(warmupView: WebView) {
			try {
				// Loading is stopped before destroy, and any error is ignored because the view is
				// discarded anyway.
				warmupView.stopLoading()
				warmupView.destroy()
			} catch (_: Exception) {
			}
		}
	}
}
