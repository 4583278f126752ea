/*
 * Exposes measurement calls as futures. Each method starts its work as an async coroutine on
 * Dispatchers.Default in a fresh CoroutineScope and passes the resulting Deferred to
 * FutureAdapter.asFuture, so callers get a MeasurementFuture instead of suspending. Every
 * coroutine block receives this instance, which gives it access to manager.
 */
package unnamed

import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class MeasurementFuturesImpl(mMeasurementManager: MeasurementManagerClient) : MeasurementFutures() {
    /**
     * Stored as a MeasurementManagerBase, but the constructor only accepts the
     * MeasurementManagerClient implementation.
     */
    val manager: MeasurementManagerBase = mMeasurementManager

    override fun fetchMeasurementStatus(): MeasurementFuture =
        FutureAdapter.asFuture(CoroutineScope(Dispatchers.Default).async(block = SettingsLoadAction(this, null)))

    /**
     * Both the source Uri and the InputEvent, which may be null, are captured by the block.
     */
    override fun registerAttributionSource(attributionSource: Uri, event: InputEvent?): MeasurementFuture =
        FutureAdapter.asFuture(
            CoroutineScope(Dispatchers.Default).async(block = OpenUriLambda(this, attributionSource, event, null))
        )

    override fun registerTrigger(trigger: Uri): MeasurementFuture =
        FutureAdapter.asFuture(CoroutineScope(Dispatchers.Default).async(block = OpenUriCoroutine(this, trigger, null)))

    fun deleteRegistrations(deletionRequest: DeletionRequest): MeasurementFuture =
        FutureAdapter.asFuture(CoroutineScope(Dispatchers.Default).async(block = ListRefreshAction(this, deletionRequest)))

    fun registerWebSource(request: WebSourceRequest): MeasurementFuture =
        FutureAdapter.asFuture(CoroutineScope(Dispatchers.Default).async(block = InitLambda(this, request)))

    fun registerWebTrigger(request: WebTriggerRequest): MeasurementFuture =
        FutureAdapter.asFuture(CoroutineScope(Dispatchers.Default).async(block = SettingsSyncCoroutine(this, request)))
}
