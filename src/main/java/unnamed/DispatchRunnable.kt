/*
 * Runs one fixed call chosen by opcode, casting the four untyped arguments to the types that call
 * needs; a mismatched argument fails with ClassCastException when run, not when built. Opcode 2
 * forwards to EqualizerActivity's output-device label update; other opcodes do nothing.
 */
package unnamed

import com.app.chromux.EqualizerActivity
import kotlin.jvm.internal.Ref

class DispatchRunnable(val opcode: Int, val arg0: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?) : Runnable {
    override fun run() {
        when (opcode) {
            2 -> EqualizerActivity.updateDeviceLabels(arg0 as EqualizerActivity, arg1 as Ref.ObjectRef<*>, arg2 as Ref.ObjectRef<*>, arg3 as Ref.BooleanRef)
        }
    }
}
