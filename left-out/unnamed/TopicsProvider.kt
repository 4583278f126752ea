/*
 * Picks a topics backend from the platform level and a reported extension version, then wraps it
 * in a provider that serves topic requests as futures. create returns null when neither backend
 * applies. fetchTopics runs the lookup in a coroutine on the main dispatcher and converts the
 * deferred result with FutureConverter.
 */
package unnamed

import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class TopicsProvider(mgr: TopicsFetcher) {

    private val manager: ViewUtils = mgr

    companion object {

        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val sdk = Build.VERSION.SDK_INT

            // Below API 30 the version is never queried and counts as 0, so only the null branch
            // can be reached.
            val apiFloor = if (sdk >= 30) VersionChecker.instance.version() else 0

            val resolved: TopicsFetcher? = when {
                // Version 5 or higher gets the adapter, exactly 4 gets the V1 backend, and any
                // other value yields no provider.
                apiFloor >= 5 -> TopicsRequestAdapter(
                    context.getSystemService(TopicsManager::class.java)
                )
                sdk >= 30 && VersionChecker.instance.version() == 4 -> TopicsBackendV1(
                    context.getSystemService(TopicsManager::class.java)
                )
                else -> null
            }

            return resolved?.let { TopicsProvider(it) }
        }
    }

    fun fetchTopics(request: TopicsRequest): CoroutineFuture<TopicsResponse> {
        // Each call builds a fresh scope, so separate requests share no cancellation.
        val deferred = CoroutineScope(Dispatchers.Main).async {
            manager.getTopics(request)
        }
        return FutureConverter.toFuture(deferred)
    }

}
