/*
 * Runs one of several unrelated deferred app actions, chosen by an integer kind fixed at
 * construction and applied to a target. The target is cast to whatever type that kind expects.
 * The branches are independent and share no state with each other. A target that does not match
 * its kind fails with a ClassCastException when the task runs; a kind without a branch does
 * nothing.
 */
package unnamed

import android.os.Environment
import android.view.View
import android.webkit.WebView
import com.app.chromux.ChromuxApplication
import com.app.chromux.SplashActivity
import java.io.File
import java.io.FileWriter
import kotlin.jvm.internal.Ref

class TaskRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                val obj = target
                obj as Ref.ObjectRef<*>
                // The ref may hold null, in which case nothing is invoked.
                @Suppress("UNCHECKED_CAST")
                val seekCancelLambda = obj.element as (() -> Any?)?
                seekCancelLambda?.invoke()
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

            20 -> {
                val obj = target
                obj as GestureControls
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

            23 -> {
                val obj = target
                obj as SplashActivity
                obj.navigateToMain()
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
        }
    }
}
