/*
 * Turns the callback-based TopicsManager.getTopics call into a suspending one and maps each
 * returned topic to a TopicEntry holding its taxonomy version, model version and id. buildRequest
 * is open, so subclasses can set request fields beyond the SDK name.
 */
package unnamed

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class TopicsFetcher(
    private val topicsManager: TopicsManager
) : ViewUtils() {

    override suspend fun collectFlow(request: TopicsRequest): TopicList {
        val platformRequest = buildRequest(request)
        val result = suspendCancellableCoroutine<GetTopicsResponse> { continuation ->
            topicsManager.getTopics(platformRequest, CallbackExecutor(8), ContinuationOutcomeReceiver(continuation))
        }
        return TopicList(result.topics.map { t -> TopicEntry(t.taxonomyVersion, t.modelVersion, t.topicId) })
    }

    open fun buildRequest(request: TopicsRequest): GetTopicsRequest {
        val b = TopicsRequestFactory.builder()
        b.setAdsSdkName(request.adsSdkName)
        return b.build()
    }
}
