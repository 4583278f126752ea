/*
 * Start-up trace for the app's entry points (Application, activities, services, receivers): each
 * line goes to logcat and is appended, off the main thread, to chromux_debug_log.txt in the public
 * Downloads folder (TaskRunnable kind 24 does the write and drops a line it cannot write).
 */
package unnamed

import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

object AppLog {
    private const val TAG = "ChromuxLog"

    // One writer thread keeps the lines in call order
    private val writer = Executors.newSingleThreadExecutor()

    fun log(context: Context, message: String) {
        Log.d(TAG, message)
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        writer.execute(TaskRunnable("$time [${context.javaClass.simpleName}] $message", 24))
    }
}
