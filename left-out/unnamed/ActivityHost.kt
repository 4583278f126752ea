/*
 * Base for hosts bound to a FragmentActivity, holding the activity, the same object as a Context,
 * a Handler and a LaunchRegistry made at construction.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.FragmentActivity

abstract class ActivityHost(activity: FragmentActivity) : ActivityHostBase() {

    val activity: Activity
    val context: Context
    val handler: Handler

    val launchRegistry: LaunchRegistry

    init {
        this.activity = activity
        context = activity
        // The no-argument Handler binds to the constructing thread's Looper, so the host must be
        // built on a thread that has one.
        handler = Handler()
        launchRegistry = LaunchRegistry()
    }

    fun startActivityFromFragment(
        fragment: androidx.fragment.app.l,
        intent: Intent,
        requestCode: Int,
        options: Bundle?
    ) {
        // Only -1, meaning no result requested, is started directly; any real request code throws,
        // because this host cannot route results back.
        if (requestCode == -1) {
            ContextHelper.startActivity(context, intent, options)
        } else {
            throw IllegalStateException(
                "Starting activity with a requestCode requires a FragmentActivity host"
            )
        }
    }
}
