/*
 * Holds a single Dispatchers.IO scope. Its SupervisorJob stops one failed child from cancelling
 * its siblings.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class IoScopeHolder {

    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        var instance: IoScopeHolder? = null
        // Guards the first creation of instance (ChromuxApplication.initializeImageCache)
        val lock = Any()
    }
}
