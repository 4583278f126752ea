package unnamed

import android.util.Log

class BackStackRecord4(
    val operation: FragmentOperation,
    val controller: androidx.fragment.app.g,
    val kind: Int,
) : Runnable {

    /**
     * Both kinds do the same thing: complete the operation against the controller, after a
     * verbose-level logging check.
     */
    override fun run() {
        when (kind) {
            0 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    operation.toString()
                }
                operation.complete(controller)
            }
            else -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    operation.toString()
                }
                operation.complete(controller)
            }
        }
    }
}
