/*
 * Forwards to NewsCacheStore.cacheItems with a null argument and suspends until that call returns.
 */
package unnamed

class ContinuationState(
    private val dataStoreImpl: NewsCacheStore,
) {

    suspend fun invokeSuspend() {
        dataStoreImpl.cacheItems(null)
    }
}
