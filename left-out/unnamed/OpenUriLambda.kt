/*
 * Registers an attribution source for a URI and input event through the repository's manager.
 */
package unnamed

import android.net.Uri
import android.view.InputEvent

class RegisterSourceTask(
    private val repository: AttributionRepository,
    private val uri: Uri,
    private val event: InputEvent
) {
    suspend operator fun invoke() {
        repository.manager.registerAttributionSource(uri, event)
    }
}
