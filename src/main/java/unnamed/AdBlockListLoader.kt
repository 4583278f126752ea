/*
 * Fills the shared blocked-host set in AdBlockManager from a hosts-format asset (lines holding a
 * single name go to HostsLineParser), then adds the two built-in host lists. A read failure is
 * logged and stops loading, leaving whatever was already added in the set.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.jvm.internal.Ref

class AdBlockListLoader(private val appContext: Context) {

    fun load() {
        try {
            val urls = AdBlockManager.seenUrls
            val start = System.currentTimeMillis()
            val count = Ref.IntRef()
            val plainLine = HostsLineParser(count)
            appContext.assets.open("adblock.txt").use { stream ->
                BufferedReader(InputStreamReader(stream)).use { reader ->
                    reader.forEachLine { line ->
                        var trimmed = line.trim()
                        // Blank lines and lines starting with # are skipped.
                        if (trimmed.isNotEmpty() && !trimmed.startsWith("#")) {
                            val parts = trimmed.split("\\s+".toRegex())
                            if (parts.size >= 2) {
                                trimmed = parts[1]
                                // Loopback names that hosts files list as targets are not treated
                                // as blocked hosts.
                                if (trimmed != "localhost" && trimmed != "0.0.0.0") {
                                    urls.add(trimmed)
                                    count.element++
                                }
                            } else {
                                // A line with a single name is a plain domain list entry.
                                plainLine(trimmed)
                            }
                        }
                    }
                }
            }
            urls.addAll(AdBlockManager.EMBEDDED_AD_HOSTS)
            urls.addAll(AdBlockManager.YOUTUBE_AD_HOSTS)
            val elapsed = System.currentTimeMillis() - start
        } catch (e: Exception) {
            Log.e("AdBlocker", "Error loading adblock.txt", e)
        }
    }
}
