/*
 * Resolves DataStore corruption by returning the value that produceNewData builds from the
 * exception.
 */
package unnamed

import androidx.datastore.core.CorruptionException

class CorruptionHandler<T>(
    private val produceNewData: (CorruptionException) -> T,
) : CorruptionResolver<T> {
    override fun resolveCorruption(ex: CorruptionException): T = produceNewData(ex)
}
