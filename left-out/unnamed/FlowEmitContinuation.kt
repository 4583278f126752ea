/*
 * Calls emit on the owning collector with null and returns whatever it yields.
 */
package unnamed

class FlowEmitContinuation(
    val owner: DownloadListCollector
) {
    suspend fun run(): Any? {
        return owner.emit(null)
    }
}
