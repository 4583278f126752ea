/*
 * Defines the future-based measurement calls and a factory for them. create returns a
 * MeasurementFuturesImpl only when the SDK is at least 30 and VersionChecker.getVersion() is at
 * least 5; for SDK 29, or SDK 30 with version 4, it returns null.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.InputEvent

abstract class MeasurementFutures {
    abstract fun fetchMeasurementStatus(): MeasurementFuture

    abstract fun registerAttributionSource(attributionSource: Uri, inputEvent: InputEvent?): MeasurementFuture

    abstract fun registerTrigger(trigger: Uri): MeasurementFuture

    companion object {
        @JvmStatic
        fun create(context: Context): MeasurementFuturesImpl? {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 30) {
                VersionChecker.getVersion()
            }
            val manager =
                if (sdkInt >= 30 && VersionChecker.getVersion() >= 5) MeasurementManagerClient(context) else null
            return if (manager != null) MeasurementFuturesImpl(manager) else null
        }
    }
}
