/*
 * Network interceptor of the RSS client: marks every successful network response cacheable for one
 * hour, the same window RssRepository.isCacheFresh uses, so OkHttp's disk cache keeps feeds whose
 * servers send no-cache or no caching headers at all. OfflineCacheInterceptor then answers from
 * that cache when there is no network.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

class CacheControlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) return response
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=3600")
            .build()
    }
}
