/*
 * Adds a fixed User-Agent and an RSS/XML Accept header to every request, then checks the active
 * network through the repository's context. The network counts only with a Wi-Fi, cellular or
 * Ethernet transport; with no active network the capabilities are null and hasNet is false.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class OfflineCacheInterceptor(private val host: RssRepository) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
            .addHeader("User-Agent", "Chromux-Browser/3.3 (News-Reader)")
            .addHeader("Accept", "application/rss+xml, application/xml, text/xml")

        val cm = host.context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        val caps = activeNetwork?.let { cm.getNetworkCapabilities(it) }
        val hasNet = (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true)

        // Without a usable network, answer from the HTTP cache only
        if (!hasNet) requestBuilder.cacheControl(CacheControl.FORCE_CACHE)
        // Under FORCE_CACHE, OkHttp answers an uncached request with a 504 instead of using the
        // network.
        return chain.proceed(requestBuilder.build())
    }
}
