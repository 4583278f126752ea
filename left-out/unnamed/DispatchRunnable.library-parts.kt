/*
 * Left out of the build: the library parts of unnamed/DispatchRunnable.kt as first recovered (the
 * whole file is kept here as it was). Opcode 0 is media3's
 * MediaSourceEventListener.EventDispatcher lambda, 1 work's Schedulers lambda, 3 datatransport's
 * DefaultScheduler.schedule runnable and the else branch Crashlytics' UserMetadata lambda; the
 * served libraries hold them. Opcode 2 (EqualizerActivity) stays in
 * pending/unnamed/DispatchRunnable.kt.
 */
/*
 * Runs one of several fixed calls chosen by opcode, casting the four untyped arguments to the
 * types that call needs; a mismatched argument fails with ClassCastException when run, not when
 * built. Opcodes 0 to 2 forward to static helpers, opcode 3 schedules an event inline, and every
 * other value goes to the UserMetadata helper.
 */
package unnamed

import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import com.app.chromux.EqualizerActivity
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import kotlin.jvm.internal.Ref

class DispatchRunnable(val opcode: Int, val arg0: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> MediaSourceEventListener.EventDispatcher.b(arg0 as MediaSourceEventListener.EventDispatcher, arg1 as MediaSourceEventListener, arg2 as MediaSource.MediaPeriodId, arg3 as MediaLoadData)
            1 -> Schedulers.b(arg0 as List<Scheduler>, arg1 as WorkGenerationalId, arg2 as Configuration, arg3 as WorkDatabase)
            2 -> EqualizerActivity.updateDeviceLabels(arg0 as EqualizerActivity, arg1 as Ref.ObjectRef<*>, arg2 as Ref.ObjectRef<*>, arg3 as Ref.BooleanRef)
            3 -> {
                val scheduler = arg0 as EventScheduler
                val request = arg1 as SchedulingRequest
                val completionCallback = arg2 as CompletionCallback
                val t = arg3 as EventPayload
                val logger = EventScheduler.logger
                try {
                    // An unknown backend name ends the task by passing an IllegalArgumentException
                    // to the callback rather than throwing it.
                    val factory = scheduler.transports.getBackend(request.backendName)
                    if (factory == null) {
                        val errorMessage = "Transport backend '" + request.backendName + "' is not registered"
                        logger.warning(errorMessage)
                        completionCallback.complete(IllegalArgumentException(errorMessage))
                    } else {
                        // The payload is encoded before the transaction, then stored by an insert
                        // task run inside the event store's transaction; the callback receives
                        // null only after that returns.
                        val encode = (factory as TransportFactory).encode(t)
                        val eventStore = scheduler.eventStore
                        val eventInsertTask = EventInsertTask(scheduler, request, encode, 1)
                        (eventStore as EventDatabase).runInTransaction(eventInsertTask)
                        completionCallback.complete(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    completionCallback.complete(e)
                }
            }
            else -> UserMetadata.c(arg0 as UserMetadata, arg1 as String, arg2 as Map<String, String>, arg3 as List<*>)
        }
    }
}
