/*
 * Left out of the build: the library parts of unnamed/TaskRunnable.kt as first recovered (the whole
 * file is kept here as it was). Kinds 0 (androidx.activity FullyDrawnReporter), 1 (a posted
 * library callback), 4 (androidx.core ActivityRecreator), 6 and 7 (androidx.fragment transitions
 * and internals), 8 (androidx.lifecycle ProcessLifecycleOwner pause/stop), 9-11 (media3
 * DefaultAnalyticsCollector, PreloadMediaSource, CompositingVideoSinkProvider), 12 (room
 * InvalidationTracker), 13 (androidx.webkit WebViewCompat start-up callback), 14-16 (work
 * CoroutineWorker, ConstraintTrackingWorker), 25 (datatransport event store), 26 (Material
 * CarouselLayoutManager), 28 (Material MaterialBackOrchestrator) and the else branch (Firebase
 * Installations) are R8 copies of code the served libraries hold. Kinds 19, 21 and 22 were copies
 * of inline lambdas (DownloadsFragment.startProgressUpdates, HomeFragment's focus clear,
 * SearchOverlayShower's flag reset) whose code stands in the owners.
 */
/*
 * Runs one of many unrelated deferred actions, chosen by an integer kind fixed at construction and
 * applied to a target. The target is cast to whatever type that kind expects. The branches are
 * independent and share no state with each other. A target that does not match its kind fails with
 * a ClassCastException when the task runs.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Environment
import android.view.View
import android.webkit.WebView
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import androidx.room.InvalidationTracker
import androidx.webkit.WebViewCompat
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.app.chromux.ChromuxApplication
import com.app.chromux.DownloadsFragment
import com.app.chromux.HomeFragment
import com.app.chromux.SplashActivity
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.installations.FirebaseInstallations
import kotlinx.coroutines.Job
import java.io.File
import java.io.FileWriter
import kotlin.jvm.internal.Ref

class TaskRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val obj = target
                obj as FullyDrawnWaiter
                // Runs the stored runnable at most once. It is cleared only after it returns, so a
                // later run of this task finds null and does nothing.
                val r = obj.nextRunnable
                if (r != null) {
                    r.run()
                    obj.nextRunnable = null
                }
            }

            1 -> {
                val obj = target
                obj as PostedCallback
                PostedCallback.dispatch(obj)
            }

            4 -> {
                val obj = target
                obj as Activity
                val compatState = ActivityCompatHelper.state
                // Finishing activities are skipped entirely, so no recreate or reflection happens
                // for them.
                if (obj.isFinishing) return
                val sdkLevel = Build.VERSION.SDK_INT
                // From API 28 the platform recreate is used directly. Older levels try a
                // reflective path first and fall back to recreate.
                if (sdkLevel >= 28) {
                    val hostClass = RecreateReflection.hostClass
                    obj.recreate()
                } else {
                    val hostClass = RecreateReflection.hostClass
                    // API 26 and 27 need the reflective relaunch method, while other pre-28 levels
                    // do not. A stop method must exist in every case, or the plain recreate at the
                    // end runs instead.
                    val needsRelaunch = sdkLevel == 26 || sdkLevel == 27
                    val relaunchMethod = RecreateReflection.relaunchMethod
                    if ((!needsRelaunch || relaunchMethod != null) &&
                        (RecreateReflection.stopMethod != null || RecreateReflection.stopMethodCompat != null)
                    ) {
                        kotlin.run {
                            val token: Any
                            val activityThread: Any
                            val application: Application
                            val callbacks: RecreateLifecycleCallbacks
                            try {
                                // A null token or thread leaves the block and reaches the plain
                                // recreate below. So does any exception while reading them or
                                // registering the callbacks.
                                token = RecreateReflection.tokenField.get(obj) ?: return@run
                                activityThread = RecreateReflection.threadField.get(obj) ?: return@run
                                application = obj.application
                                callbacks = RecreateLifecycleCallbacks(obj)
                                application.registerActivityLifecycleCallbacks(callbacks)
                            } catch (e: Throwable) {
                                return@run
                            }
                            val mainHandler = RecreateReflection.mainHandler
                            try {
                                // The callbacks and token are posted to the handler rather than
                                // run inline, so that task runs later on the handler's looper.
                                mainHandler.post(BinaryTaskRunnable(callbacks, token, 4))
                                try {
                                    if (sdkLevel == 26 || sdkLevel == 27) {
                                        // Relaunch is invoked with the thread and the token, and
                                        // with null, zero or false for every remaining argument.
                                        relaunchMethod!!.invoke(
                                            activityThread,
                                            token,
                                            null,
                                            null,
                                            0,
                                            false,
                                            null,
                                            null,
                                            false,
                                            false
                                        )
                                    } else {
                                        obj.recreate()
                                    }
                                } finally {
                                    // Posted in finally, so the application and callbacks task is
                                    // queued whether or not the relaunch or recreate throws.
                                    mainHandler.post(BinaryTaskRunnable(application, callbacks, 5))
                                }
                                // Returning here skips the fallback. An exception anywhere in this
                                // try instead ends at the plain recreate, after the finally has
                                // queued its task.
                                return
                            } catch (e: Throwable) {
                                // falls back to a plain recreate below
                            }
                        }
                    }
                    obj.recreate()
                }
            }

            5 -> {
                val obj = target
                obj as Ref.ObjectRef<*>
                // The ref may hold null, in which case nothing is invoked.
                val seekCancelLambda = obj.element as (() -> Any?)?
                seekCancelLambda?.invoke()
            }

            6 -> {
                val obj = target
                obj as ArrayList<View>
                // 4 is View.INVISIBLE, so the listed views keep their layout space but are not
                // drawn.
                FragmentTransitions.setViewsVisibility(4, obj)
            }

            7 -> {
                val obj = target
                obj as androidx.fragment.app.l
                androidx.fragment.app.l.a(obj)
            }

            8 -> {
                val obj = target
                obj as AppLifecycleOwner
                val owner = AppLifecycleOwner.instance
                // Pause is dispatched when no activity is resumed. Stop is dispatched only when
                // none is started and pause has already happened, so stop never comes before
                // pause. With both counts at 0, both events fire in this same run, pause first.
                if (obj.resumedCount == 0) {
                    obj.paused = true
                    obj.lifecycleRegistry.handleEvent(LifecycleEvent.ON_PAUSE)
                }
                if (obj.startedCount == 0 && obj.paused) {
                    obj.lifecycleRegistry.handleEvent(LifecycleEvent.ON_STOP)
                    obj.stopped = true
                }
            }

            9 -> {
                val obj = target
                obj as DefaultAnalyticsCollector
                DefaultAnalyticsCollector.Q(obj)
            }

            10 -> {
                val obj = target
                obj as PreloadMediaSource
                PreloadMediaSource.b(obj)
            }

            11 -> {
                val obj = target
                obj as CompositingVideoSinkProvider
                CompositingVideoSinkProvider.c(obj)
            }

            12 -> {
                val obj = target
                obj as InvalidationTracker
                InvalidationTracker.a(obj)
            }

            13 -> {
                val obj = target
                obj as WebViewCompat.WebViewStartUpCallback
                WebViewCompat.a(obj)
            }

            14 -> {
                val obj = target
                obj as CoroutineWorker
                CoroutineWorker.a(obj)
            }

            15 -> {
                val obj = target
                obj as ConstraintTrackingWorker
                ConstraintTrackingWorker.b(obj)
            }

            16 -> {
                val obj = target
                obj as Job
                ConstraintTrackingWorker.a(obj)
            }

            17 -> {
                val obj = target
                obj as WebView
                ChromuxApplication.destroyWarmupView(obj)
            }

            18 -> {
                val obj = target
                obj as ChromuxApplication
                ChromuxApplication.warmUpWebView(obj)
            }

            19 -> {
                val obj = target
                obj as DownloadsFragment
                DownloadsFragment.onProgressTick(obj)
            }

            20 -> {
                val obj = target
                obj as GestureControls
                val mode = GestureControls.DEFAULT_MODE
                val panel = obj.panelView
                // Each view is nullable and is skipped when absent. Together these steps restore
                // the collapsed look: the panel is hidden and the icon is shown with no horizontal
                // offset and a horizontal scale of 1.
                panel?.visibility = View.GONE
                val icon = obj.iconView
                icon?.visibility = View.VISIBLE
                val translatedIcon = obj.iconView
                translatedIcon?.translationX = 0f
                val scaledIcon = obj.iconView
                scaledIcon?.scaleX = 1f
            }

            21 -> {
                val obj = target
                obj as HomeFragment
                HomeFragment.onSearchFocusCleared(obj)
            }

            22 -> {
                val obj = target
                obj as Ref.BooleanRef
                // Clears the shared flag, so anything holding the same ref reads false afterward.
                obj.element = false
            }

            23 -> {
                val obj = target
                obj as SplashActivity
                SplashActivity.runNavigation(obj)
            }

            24 -> {
                val obj = target
                obj as String
                try {
                    // Appends the string and a newline to a file in the public Downloads
                    // directory. Append mode keeps earlier lines, and use closes the writer. Any
                    // exception is swallowed, so a failed write loses only that line.
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    val file = File(dir, "chromux_debug_log.txt")
                    FileWriter(file, true).use { w -> w.append(obj).append('\n') }
                } catch (_: Exception) {}
            }

            25 -> {
                val obj = target
                obj as EventDatabaseHolder
                // Registers a ListenerCallback of kind 24, bound to the holder, on the holder's
                // database. That database must be an EventDatabase or the cast throws.
                val dispatcher = ListenerCallback(obj, 24)
                val eventDatabase = obj.database as EventDatabase
                eventDatabase.addListener(dispatcher)
            }

            26 -> {
                val obj = target
                obj as CarouselLayoutManager
                CarouselLayoutManager.d(obj)
            }

            28 -> {
                val obj = target
                obj as MaterialBackOrchestrator
                obj.startListeningForBackCallbacksWithPriorityOverlay()
            }

            else -> {
                // Every kind without its own branch lands here, including any value outside the
                // listed ones, and the target is cast as FirebaseInstallations.
                val obj = target
                obj as FirebaseInstallations
                FirebaseInstallations.d(obj)
            }
        }
    }
}
