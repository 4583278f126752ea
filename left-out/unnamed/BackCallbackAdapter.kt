/*
 * Routes a system back invocation to one of four handler kinds chosen by type: a Kotlin lambda, a
 * BackNavigator, a Runnable, or, for any other type, a MaterialBackHandler.
 */
package unnamed

import android.window.OnBackInvokedCallback
import com.google.android.material.motion.MaterialBackHandler

class BackCallbackAdapter(val target: Any, val type: Int) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        when (type) {
            0 -> (target as Function0<*>).invoke()
            1 -> (target as BackNavigator).handleBack()
            2 -> (target as Runnable).run()
            else -> (target as MaterialBackHandler).handleBackInvoked()
        }
    }
}
