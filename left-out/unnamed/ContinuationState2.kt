/*
 * Keeps the suspended state of ArticleWriter.process between suspension points: the cached fields
 * hold its local values, label records where to continue, and invokeSuspend stores the resumed
 * result before calling process again with this object.
 */
package unnamed

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationState2(private val owner2: ArticleWriter, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var owner: ArticleWriter? = null
    var result: Any? = null
    var label = 0
    var cachedValue: Any? = null
    var cachedSequence: Serializable? = null
    var cachedIterable: Iterator<Any?>? = null
    var cachedKey: Any? = null
    var cachedUpdater: DataStoreUpdater<*>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flags the call as a resumption before re-entering the suspended function
        this.label = this.label or Int.MIN_VALUE
        return owner2.process(this)
    }
}
