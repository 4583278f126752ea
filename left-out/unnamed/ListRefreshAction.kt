/*
 * Takes the manager from the given source and asks it to refresh its list, passing null.
 */
package unnamed

class ListRefreshAction(
    val source: MeasurementFuturesImpl
) {
    suspend fun run() {
        val manager: MeasurementManagerWrapper = source.manager
        manager.refreshList(null)
    }
}
