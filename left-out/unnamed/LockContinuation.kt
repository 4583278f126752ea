/*
 * Calls updateItems on the owning collector with null and returns whatever it gives back.
 */
package unnamed

class LockContinuation(
    val owner: ItemListCollector
) {
    suspend fun run(): Any? {
        return owner.updateItems(null)
    }
}
