/*
 * Wraps a call to the fragment's updateTabInManager as a suspend lambda and ignores the scope it
 * receives.
 */
package unnamed

import com.app.chromux.WebFragment
import kotlinx.coroutines.CoroutineScope

internal class TabUpdateLambda(private val fragment: WebFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.updateTabInManager()
    }
}
