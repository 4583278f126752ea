/*
 * Returns the result of reading the stored links from the given news cache store.
 */
package unnamed

class NewsContinuation(
    val source: NewsCacheStore
) {
    suspend fun run(): Any? {
        return source.readLinks()
    }
}
