/*
 * Defers a fully-drawn report until the decor view next draws: execute stores the runnable and
 * forces a redraw, and onDraw runs it once. The listener then detaches itself when the activity's
 * reporter says reporting is done, or when ten seconds pass with nothing pending. Detaching goes
 * through run, posted to the decor view.
 */
package unnamed

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

import androidx.activity.ComponentActivity

/**
 * Runs a pending fully-drawn report on the next draw pass of the activity's decor view.
 */
class FullyDrawnWaiter(val activity: ComponentActivity) :
    ReportExecutor, ViewTreeObserver.OnDrawListener, Runnable {
    /**
     * True while this object is registered as a draw listener; cleared before removal is posted so
     * a later registerDrawListener call can add it again.
     */
    var drawn = false
    /**
     * Fixed once at construction: ten seconds of uptime after creation.
     */
    val reportAtUptimeMillis = SystemClock.uptimeMillis() + 10000L
    var runnable: Runnable? = null

    // Adds this draw listener to the given view once.
    fun registerDrawListener(view: View) {
        if (!this.drawn) {
            this.drawn = true
            view.viewTreeObserver.addOnDrawListener(this)
        }
    }

    override fun execute(runnable: Runnable) {
        this.runnable = runnable
        val decor = activity.window.decorView
        if (this.drawn) {
            // Shortcut: the draw listener has already been registered. Just invalidate
            // the root view and wait until the next draw pass completes.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decor.invalidate()
            } else {
                decor.postInvalidate()
            }
        } else {
            decor.postOnAnimation(TaskRunnable(this, 0))
        }
    }

    // Handles the draw listener callback.
    override fun onDraw() {
        val r = this.runnable
        if (r != null) {
            r.run()
            this.runnable = null
            val reporter = activity.fullyDrawnReporter
            val reported: Boolean
            synchronized(reporter.c) {
                reported = reporter.d
            }
            if (reported) {
                // Reporting is done; detach the draw listener in a later pass.
                this.drawn = false
                // Removal is posted instead of done here because ViewTreeObserver does not allow
                // removing an OnDrawListener from inside onDraw.
                activity.window.decorView.post(this)
            }
        } else if (SystemClock.uptimeMillis() > this.reportAtUptimeMillis) {
            // Nothing to report before the timeout; detach the draw listener.
            this.drawn = false
            activity.window.decorView.post(this)
        }
    }

    // Unregisters the ViewTreeObserver listener.
    override fun run() {
        activity.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }

}
