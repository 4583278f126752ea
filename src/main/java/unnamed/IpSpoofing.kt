/*
 * Request headers for IP masking: each names the same made-up public IPv4 address as the client,
 * so servers and proxies that trust forwarding headers see that address instead of the device's.
 * One address is chosen per process and kept, so pages of one session see the same client.
 */
package unnamed

import android.content.Context
import java.security.SecureRandom

object IpSpoofing {
    private val random = SecureRandom()

    @Volatile
    private var spoofedIp: String? = null

    fun createSpoofHeaders(context: Context): Map<String, String> {
        val ip = spoofedIp ?: synchronized(this) {
            spoofedIp ?: randomPublicIp().also { spoofedIp = it }
        }
        return mapOf(
            "X-Forwarded-For" to ip,
            "X-Real-IP" to ip,
            "Client-IP" to ip,
            "Forwarded" to "for=$ip"
        )
    }

    // Draws until the address is outside the private, loopback, link-local, shared, multicast and
    // reserved ranges.
    private fun randomPublicIp(): String {
        while (true) {
            val a = random.nextInt(223) + 1
            val b = random.nextInt(256)
            if (a == 10 || a == 127 || a == 0) continue
            if (a == 172 && b in 16..31) continue
            if (a == 192 && b == 168) continue
            if (a == 169 && b == 254) continue
            if (a == 100 && b in 64..127) continue
            return "$a.$b.${random.nextInt(256)}.${random.nextInt(254) + 1}"
        }
    }
}
