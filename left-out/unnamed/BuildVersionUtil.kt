/*
 * Gates preview-build checks on a codename comparison and, when the object is first used,
 * registers a fixed set of SDK levels with ReleaseVersions on API 30 or newer.
 */
package unnamed

import android.os.Build
import java.util.Locale

object BuildVersionUtil {
    const val DEFAULT_SDK = 0

    // Registers each tracked SDK level on devices running API 30 or newer.
    init {
        val sdk = Build.VERSION.SDK_INT
        val r = ReleaseVersions
        if (sdk >= 30) r.register(30)
        if (sdk >= 30) r.register(31)
        if (sdk >= 30) r.register(33)
        if (sdk >= 30) r.register(1000000)
    }

    // True when buildCodename is a pre-release codename at or past codename.
    @JvmStatic
    fun isPreviewAtLeast(
        codename: String,
        buildCodename: String
    ): Boolean {
        return if ("REL" == buildCodename) {
            false
        } else {
            // The comparison is a plain lexicographic one after uppercasing, so "UPSIDEDOWNCAKE"
            // against "TIRAMISU" gives true. Locale.ROOT keeps the uppercasing independent of the
            // device locale.
            buildCodename.uppercase(Locale.ROOT)
                .compareTo(codename.uppercase(Locale.ROOT)) >= 0
        }
    }
}
