/*
 * Takes the manager from the given source and asks it to refresh its list, passing the deletion
 * request.
 */
package unnamed

class ListRefreshAction(
    val source: MeasurementFuturesImpl,
    val deletionRequest: DeletionRequest
) {
    suspend fun run() {
        val manager: MeasurementManagerWrapper = source.manager
        manager.refreshList(deletionRequest)
    }
}
