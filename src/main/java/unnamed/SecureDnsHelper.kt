package unnamed

import android.util.Log
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

object SecureDnsHelper {
    private var client: OkHttpClient? = null

    fun getClient(): OkHttpClient {
        if (client == null) {
            try {
                val cacheDir = File("cacheDir", "doh_cache")
                
                // Bootstrap client for connecting to the DoH server IP (Cloudflare 1.1.1.1)
                val bootstrapClient = OkHttpClient.Builder().build()
                
                // The system property chromux.doh_url points the resolver at another DoH server
                // (tests use a local one); its host is then its own bootstrap address.
                val dohUrl = (System.getProperty("chromux.doh_url") ?: "https://1.1.1.1/dns-query").toHttpUrl()

                // The bootstrap addresses let the resolver reach the DoH server without a DNS
                // lookup of its own. With includeIPv6(false), only IPv4 addresses are returned.
                val dns = DnsOverHttps.Builder()
                    .client(bootstrapClient)
                    .url(dohUrl) // Cloudflare
                    .bootstrapDnsHosts(if (dohUrl.host != "1.1.1.1") listOf(InetAddress.getByName(dohUrl.host)) else listOf(
                        InetAddress.getByName("1.1.1.1"),
                        InetAddress.getByName("1.0.0.1")
                    ))
                    .includeIPv6(false)
                    .build()

                // Connecting and reading each time out at 10 s, and a whole call is capped at 15
                // s. Redirects are not followed, so 3xx responses go back to the caller.
                client = OkHttpClient.Builder()
                    .dns(dns)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .callTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build()
                    
            } catch (e: Exception) {
                Log.e("SecureDnsHelper", "Failed to init Secure DNS", e)
                // The fallback client resolves names through the system DNS.
                client = OkHttpClient()
            }
        }
        // Both the try and the catch path assign client, so it is non-null here.
        return client!!
    }
}
