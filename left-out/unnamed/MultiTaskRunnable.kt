/*
 * Packs three untyped arguments with an id so one Runnable class can carry many unrelated jobs.
 * run casts the arguments to the types its id branch expects, so a mismatched id and argument set
 * fails with ClassCastException only when run executes. Branches 0 to 3 hold inline logic for
 * emoji font loading, view transitions, fragment transitions and view bounds. The remaining
 * branches forward the arguments unchanged to static helpers of media3, Room, WorkManager and
 * Firebase Remote Config classes.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.room.QueryInterceptorDatabase
import androidx.work.WorkRequest
import androidx.work.impl.Processor
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkerUpdater
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.utils.futures.SettableFuture
import com.google.android.gms.common.util.BiConsumer
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import java.util.concurrent.ThreadPoolExecutor

// Runs one of several deferred tasks, chosen by id, on the three stored arguments.
class MultiTaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val id: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Ids 0 to 12 each have their own branch; any other id, negative ones included, reaches
        // ConfigGetParameterHandler.a.
        when (this.id) {
            0 -> {
                val loader = this.first as EmojiLoader
                val callback = this.second as LoaderCallback
                val executor = this.third as ThreadPoolExecutor
                // Any Throwable in this block is caught: a missing config, a loader that is not a
                // FontLoader, or a load failure. Each goes to callback.onFailed and shuts down the
                // executor.
                try {
                    val config = EmojiConfigFactory.create(loader.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val fontLoader = config.loader as FontLoader
                    // The executor is assigned while holding the loader's own lock, before load is
                    // called.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    config.loader.load(ExecutorLoadCallback(callback, executor))
                } catch (e: Throwable) {
                    callback.onFailed(e)
                    executor.shutdown()
                }
                return
            }
            1 -> {
                val container = this.first as ViewGroup
                val view = this.second as View?
                val effect = this.third as androidx.fragment.app.c
                // The container's transition on view ends before effect is passed on through
                // effect.c.a.c.
                container.endViewTransition(view)
                effect.c.a.c(effect)
                return
            }
            2 -> {
                val startedOperation = this.first as FragmentOperation
                val completedOperation = this.second as FragmentOperation
                val g1 = this.third as androidx.fragment.app.g
                val inFragment = startedOperation.fragment
                val outFragment = completedOperation.fragment
                val isPop = g1.o
                val sharedElements = g1.n
                val impl = TransitionImplHolder.impl
                // A pop asks the outgoing fragment for its enter transition callback; any other
                // transition asks the incoming one. The callback is told that the shared elements
                // ended.
                val callback = if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
                callback?.onSharedElementEnd(ArrayList(sharedElements.keys), ArrayList(sharedElements.values), null)
                return
            }
            3 -> {
                val impl = this.first as ViewBinder
                val view = this.second as View?
                val rect = this.third as Rect
                ViewBinder.computeBounds(rect, view)
            }
            // Branches from here on only cast and forward the three arguments in their stored
            // order.
            4 -> Util.c(
                this.first as MeasurementFuture?,
                this.second as SettableResultFuture?,
                this.third as FutureTransform?
            )
            5 -> Util.a(this.first as SettableResultFuture?, this.second as Runnable?, this.third)
            6 -> AudioRendererEventListener.EventDispatcher.h(
                this.first as AudioRendererEventListener.EventDispatcher?,
                this.second as Format?,
                this.third as DecoderReuseEvaluation?
            )
            7 -> DrmSessionEventListener.EventDispatcher.e(
                this.first as DrmSessionEventListener.EventDispatcher?,
                this.second as DrmSessionEventListener?,
                this.third as Exception?
            )
            8 -> MediaSourceEventListener.EventDispatcher.e(
                this.first as MediaSourceEventListener.EventDispatcher?,
                this.second as MediaSourceEventListener?,
                this.third as MediaLoadData?
            )
            9 -> QueryInterceptorDatabase.g(
                this.first as QueryInterceptorDatabase?,
                this.second as String?,
                this.third as Array<Any?>?
            )
            10 -> QueryInterceptorDatabase.d(
                this.first as QueryInterceptorDatabase?,
                this.second as String?,
                this.third as List<*>?
            )
            11 -> Processor.c(
                this.first as Processor?,
                this.second as MeasurementFuture?,
                this.third as WorkerWrapper?
            )
            12 -> WorkerUpdater.b(
                this.first as SettableFuture<*>?,
                this.second as WorkManagerImpl?,
                this.third as WorkRequest?
            )
            else -> ConfigGetParameterHandler.a(
                this.first as BiConsumer<String, ConfigContainer>?,
                this.second as String?,
                this.third as ConfigContainer?
            )
        }
    }
}
