/*
 * Each resumption stores the delivered value in result, marks resultLabel, and calls doWork again
 * with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.app.chromux.news.worker.NewsNotificationWorker

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Carries the state of NewsNotificationWorker.doWork between suspensions
class DoWorkContinuation(
	private val worker: NewsNotificationWorker,
	completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
	var result: Any? = null
	var resultLabel: Int = 0

	override fun invokeSuspend(result: Result<Any?>): Any? {
		this.result = result.value
		// Sets the top bit while keeping the lower bits, e.g. 2 becomes Int.MIN_VALUE + 2.
		resultLabel = resultLabel or Int.MIN_VALUE
		return worker::doWork.startCoroutineUninterceptedOrReturn(this)
	}
}
