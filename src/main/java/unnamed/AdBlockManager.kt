/*
 * Shared ad-blocking state for every tab. init loads the blocked-host set once (assets/adblock.txt
 * through AdBlockListLoader, plus the built-in lists) on a background thread and reads the three
 * switches from ChromuxSettings. FragmentWebViewClient asks the sets and switches whether a request
 * is blocked and caches the answer per host in blockCache; each block bumps pendingHits, and
 * flushHits moves those hits into the AdBlockStats totals through BlockStatsFlusher.
 */
package unnamed

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object AdBlockManager {

    /** Ad and tracker hosts blocked while the global switch is on. */
    val EMBEDDED_AD_HOSTS: Set<String> = setOf(
        "doubleclick.net", "ad.doubleclick.net", "googleads.g.doubleclick.net", "stats.g.doubleclick.net",
        "pagead2.googlesyndication.com", "tpc.googlesyndication.com", "googlesyndication.com",
        "adservice.google.com", "googleadservices.com", "www.googleadservices.com",
        "google-analytics.com", "www.google-analytics.com", "ssl.google-analytics.com",
        "googletagservices.com", "www.googletagservices.com", "googletagmanager.com", "www.googletagmanager.com",
        "adnxs.com", "ib.adnxs.com", "secure.adnxs.com", "adsrvr.org", "match.adsrvr.org",
        "amazon-adsystem.com", "aax.amazon-adsystem.com", "c.amazon-adsystem.com",
        "criteo.com", "static.criteo.net", "bidder.criteo.com", "taboola.com", "cdn.taboola.com",
        "outbrain.com", "widgets.outbrain.com", "pubmatic.com", "ads.pubmatic.com",
        "rubiconproject.com", "fastlane.rubiconproject.com", "openx.net", "casalemedia.com",
        "moatads.com", "scorecardresearch.com", "sb.scorecardresearch.com", "quantserve.com",
        "advertising.com", "adform.net", "media.net", "contextual.media.net", "popads.net",
        "propellerads.com", "adcolony.com", "unityads.unity3d.com", "applovin.com", "inmobi.com"
    )

    /** Social networks' ad and tracking hosts, blocked while the social switch is on. */
    val SOCIAL_AD_HOSTS: Set<String> = setOf(
        "connect.facebook.net", "an.facebook.com", "pixel.facebook.com",
        "ads.twitter.com", "static.ads-twitter.com", "ads-api.twitter.com",
        "ads.linkedin.com", "px.ads.linkedin.com", "analytics.tiktok.com", "ads.tiktok.com"
    )
    private val EMBEDDED_AND_SOCIAL_AD_HOSTS: Set<String> = EMBEDDED_AD_HOSTS + SOCIAL_AD_HOSTS

    /** Hosts that serve YouTube's ads, blocked while the YouTube switch is on. */
    val YOUTUBE_AD_HOSTS: Set<String> = setOf(
        "ads.youtube.com", "ad.youtube.com", "youtube.cleverads.vn",
        "s.youtube.com", "static.doubleclick.net", "pubads.g.doubleclick.net",
        "securepubads.g.doubleclick.net"
    )

    /** URL fragments that mark an ad request on any host. */
    val adUrlPatterns: List<String> = listOf(
        "/pagead/", "/ads?", "/adserver", "/adview", "/doubleclick/", "/googleads/",
        "/get_midroll_", "/api/stats/ads", "/pagead/adview", "ad_type=", "/adframe"
    )

    /** The social hosts count as ad hosts only while the social switch is on. */
    val adHosts: Set<String> get() = if (socialAdBlockingEnabled) EMBEDDED_AND_SOCIAL_AD_HOSTS else EMBEDDED_AD_HOSTS
    val youtubeAdHosts: Set<String> get() = YOUTUBE_AD_HOSTS

    /** Hosts from adblock.txt and the built-in lists; filled once by init. */
    val seenUrls: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** One decision per host, cleared whenever the switches change. */
    val blockCache = ConcurrentHashMap<String, Boolean>()

    /** Blocks counted since the last flush. */
    val pendingHits = AtomicLong(0)
    @Volatile var lastFlushMillis: Long = System.currentTimeMillis()

    @Volatile var adBlockingEnabled = true
    @Volatile var youtubeAdBlockingEnabled = true
    @Volatile var socialAdBlockingEnabled = true

    /**
     * The global switch ("ad_blocking"). FragmentWebViewClient skips all checks while it is off;
     * the YouTube switch then decides only for the YouTube ad hosts.
     */
    val enabled: Boolean get() = adBlockingEnabled

    private val loadStarted = AtomicBoolean(false)

    /** Safe to call often: the lists are loaded only on the first call, the switches every time. */
    fun init(context: Context) {
        val appContext = context.applicationContext
        refreshPrefs(appContext)
        if (loadStarted.compareAndSet(false, true)) {
            Thread({ AdBlockListLoader(appContext).load() }, "AdBlockListLoader").start()
        }
    }

    fun refreshPrefs(context: Context) {
        val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
        val ads = prefs.getBoolean("ad_blocking", true)
        val youtube = prefs.getBoolean("youtube_ad_blocking", true)
        val social = prefs.getBoolean("social_ad_blocking", true)
        if (ads != adBlockingEnabled || youtube != youtubeAdBlockingEnabled || social != socialAdBlockingEnabled) {
            adBlockingEnabled = ads
            youtubeAdBlockingEnabled = youtube
            socialAdBlockingEnabled = social
            // Cached answers were taken under the old switches.
            blockCache.clear()
        }
    }

    fun flushHits(context: Context) {
        lastFlushMillis = System.currentTimeMillis()
        val hits = pendingHits.getAndSet(0)
        if (hits > 0) {
            BlockStatsFlusher(context.applicationContext, hits).flush()
        }
    }
}
