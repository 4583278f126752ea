/*
 * Lifecycle callback that, for each newly created activity, first touches ReportFragment and then
 * applies window insets to that activity.
 */
package unnamed

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.ReportFragment

class ActivityCreatedCallbacks : ActivityLifecycleCallbacksBase() {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Static access triggers ReportFragment class initialization
        ReportFragment.e
        ActivityInsetsHelper.applyInsets(activity)
    }
}
