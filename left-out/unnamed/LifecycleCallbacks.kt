/*
 * Feeds activity lifecycle callbacks into the shared counters and registry of a LifecycleTracker.
 * Pause and stop decrement the resumed and started counts. When the resumed count reaches zero, a
 * delayed stop task is posted. When the started count reaches zero and needsStop is set, ON_STOP
 * is sent at once.
 */
package unnamed

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ReportFragment

class LifecycleCallbacks(private val provider: LifecycleTracker) : ActivityLifecycleCallbacksBase() {
    override fun onActivityPreCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
        // The pre-create callback exists only from API 29, so on those versions a ReportCallback
        // for the tracker is attached to each activity before it is created.
        CallbackInstaller.install(
            activity,
            ReportCallback(provider),
        )
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
        // Below API 29, hook the report fragment directly
        if (Build.VERSION.SDK_INT < 29) {
            val fragment = activity.fragmentManager
                .findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") as ReportFragment
            // The non-null cast throws if no fragment carries that tag.
            fragment.c = provider.reportCallback
        }
    }

    override fun onActivityPaused(activity: Activity) {
        provider.resumedCount--
        if (provider.resumedCount == 0) {
            val handler = checkNotNull(provider.handler)
            // delayedStop runs 700 ms later rather than now, and checkNotNull throws if the
            // tracker has no handler.
            handler.postDelayed(provider.delayedStop, 700L)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        provider.startedCount--
        if (provider.startedCount == 0 && provider.needsStop) {
            provider.registry.handleLifecycleEvent(Event.ON_STOP)
            provider.stopSent = true
        }
    }
}
