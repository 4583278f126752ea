/*
 * Packs many small callbacks into one class, where each instance stores a type code and two
 * values, and the listener interface that calls it decides which method runs. The track-info,
 * analytics-event, work and task methods switch on type to pick a helper, casting target and
 * argument to what that helper needs. The navigation and flag-set methods ignore type. If type
 * does not match the stored values, the cast fails with ClassCastException, so each creator must
 * pair type with the right target and argument.
 */
package unnamed

import android.view.MenuItem
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import java.util.Date

/**
 * Callback shared by several listener types; [type] selects the action,
 * [target] and [argument] are the values that action works on.
 */
@Suppress("UNCHECKED_CAST")
class ForwardingCallback(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : ListenerSet.Event<Any?>, ListenerSet.IterationFinishedEvent<Any?>,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>, NavigationBarView.OnItemSelectedListener,
    CriticalWork, Continuation<Any?, Any?> {

    override fun create(rendererIndex: Int, groups: TrackGroup, tracks: IntArray): List<Nothing> {
        val parameters = target as DefaultTrackSelector.Parameters
        return when (type) {
            // Type 11 passes an IntArray argument to d; every other type passes a String argument
            // to g.
            11 -> DefaultTrackSelector.d(parameters, argument as IntArray, rendererIndex, groups, tracks)
            else -> DefaultTrackSelector.g(parameters, argument as String, rendererIndex, groups, tracks)
        } as List<Nothing>
    }

    // 15 deletes the given event ids; otherwise records invalid payloads per log source
    override fun execute(): Any? {
        val uploader = target as EventUploader
        when (type) {
            15 -> {
                val ids = argument as Iterable<*>
                val store = uploader.eventStore as EventDatabase
                // An empty id collection skips the statement entirely, so no DELETE with an empty
                // IN list is run.
                if (ids.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + EventDatabase.toInClause(ids)
                    store.getDatabase().compileStatement(sql).execute()
                }
            }
            else -> {
                val counts = argument as Map<*, *>
                for (entry in counts.entries) {
                    // Each entry maps a log source to a drop count, widened to Long; each source
                    // gets its own transaction, so {"a"→2, "b"→5} runs two.
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val logSource = entry.key as String
                    val store = uploader.metricsStore as EventDatabase
                    store.runInTransaction(DroppedEventUpdate(logSource, count, reason))
                }
            }
        }
        // Always returns null; callers get only the side effects.
        return null
    }

    override fun invoke(listener: Any?) {
        val eventTime = target as AnalyticsListener.EventTime
        // Types 0–4 and 6–9 pick the helper for that event kind; 5 and any number above 9 take the
        // VideoSize branch.
        when (type) {
            0 -> DefaultAnalyticsCollector.U(eventTime, argument as PlaybackParameters, listener as AnalyticsListener)
            1 -> DefaultAnalyticsCollector.h0(eventTime, argument as Tracks, listener as AnalyticsListener)
            2 -> DefaultAnalyticsCollector.B(eventTime, argument as CueGroup, listener as AnalyticsListener)
            3 -> DefaultAnalyticsCollector.r(eventTime, argument as TrackSelectionParameters, listener as AnalyticsListener)
            4 -> DefaultAnalyticsCollector.j0(eventTime, argument as Player.Commands, listener as AnalyticsListener)
            6 -> DefaultAnalyticsCollector.l0(eventTime, argument as AudioAttributes, listener as AnalyticsListener)
            7 -> DefaultAnalyticsCollector.e0(eventTime, argument as Metadata, listener as AnalyticsListener)
            8 -> DefaultAnalyticsCollector.Y(eventTime, argument as List<*>, listener as AnalyticsListener)
            9 -> DefaultAnalyticsCollector.c0(eventTime, argument as DeviceInfo, listener as AnalyticsListener)
            else -> DefaultAnalyticsCollector.f(eventTime, argument as VideoSize, listener as AnalyticsListener)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val binder = target as NavigationBarBinder
        val listener = argument as Function1<Int, Boolean>
        // While suppressCallbacks is set, the selection is accepted with true and the listener is
        // not called; otherwise the listener's answer for the item id decides.
        return if (binder.suppressCallbacks) true else listener.invoke(item.itemId)
    }

    /**
     * 17 and 18 continue a config fetch with a Date or a Map; any other type continues the
     * realtime client with a second Task.
     */
    override fun then(task: Task<Any?>): Any? = when (type) {
        17 -> ConfigFetchHandler.c(target as ConfigFetchHandler, argument as Date, task)
        18 -> ConfigFetchHandler.d(target as ConfigFetchHandler, argument as Map<*, *>, task)
        else -> ConfigRealtimeHttpClient.a(target as ConfigRealtimeHttpClient, argument as Task<*>, task)
    }

    /**
     * Runs after listener iteration finishes, always forwarding the collector, player, listener
     * and flags to G.
     */
    override fun invoke(listener: Any?, flags: FlagSet) {
        DefaultAnalyticsCollector.G(
            target as DefaultAnalyticsCollector,
            argument as Player,
            listener as AnalyticsListener,
            flags
        )
    }
}
