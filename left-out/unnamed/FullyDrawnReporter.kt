/*
 * Collects callbacks and runs them all under one lock.
 */
package unnamed

import java.util.concurrent.Executor

class FullyDrawnReporter(executor: ReportExecutor, reportFullyDrawn: FullyDrawnListener) {
    var a: Executor? = null
    var b: (() -> Unit)? = null
    var d: Boolean = false
    val c: Any = Any()
    val e = ArrayList<() -> Unit>()

    /**
     * Under the lock c, sets d, runs every callback in e in order, then empties e so that none
     * runs twice.
     */
    fun a() {
        synchronized(c) {
            d = true
            for (function in e) {
                function.invoke()
            }
            e.clear()
        }
    }
}
