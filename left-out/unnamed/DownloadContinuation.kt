/*
 * Holds the suspended state of DownloadRepository.persistRecords, keeping the DAO, the entry map
 * and its iterator across suspension. On resumption it records the result and calls persistRecords
 * again, passing nulls because the state comes from this object.
 */
package unnamed

import com.app.chromux.download.DownloadDao
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DownloadContinuation(private val repository: DownloadRepository, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var downloadDao: DownloadDao? = null
    var entries: Map<Any?, Any?>? = null
    var iterator: Iterator<Any?>? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flags the call as a resumption before re-entering the suspended function
        this.label = this.label or Int.MIN_VALUE
        return repository.persistRecords(null, null, this)
    }
}
