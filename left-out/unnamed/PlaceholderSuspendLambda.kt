/*
 * invoke always throws NullPointerException as soon as it is called, without suspending.
 */
package unnamed

class PlaceholderSuspendLambda {
    suspend fun invoke() {
        throw NullPointerException()
    }
}
