/*
 * Logs banner ad load failures with the error code, message and domain under the AdMobDebug tag,
 * and ignores other ad events.
 */
package unnamed

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class BannerAdListener(private val adType: Int) : AdListener() {
    override fun onAdLoaded() {}

    override fun onAdFailedToLoad(error: LoadAdError) {
        // An adType of 0 only switches the log prefix to name the music player banner; any other
        // value uses the generic prefix.
        when (adType) {
            0 -> {
                val message = error.message
                Log.e(
                    "AdMobDebug",
                    "Music Player Banner Ad Failed to Load: Code=" + error.code + ", Message=" + message + ", Domain=" + error.domain
                )
            }

            else -> {
                val message2 = error.message
                Log.e(
                    "AdMobDebug",
                    "Banner Ad Failed to Load: Code=" + error.code + ", Message=" + message2 + ", Domain=" + error.domain
                )
            }
        }
    }

    override fun onAdOpened() {}
}
