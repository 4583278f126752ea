/*
 * Lowercases each line that is not blank and does not start with # or [, adds it to
 * AdBlockManager.seenUrls, and counts it in the shared IntRef.
 */
package unnamed

import java.util.Locale
import kotlin.jvm.internal.Ref

class HostsLineParser(
    private val count: Ref.IntRef
) : (String) -> Unit {
    override fun invoke(line: String) {
        val trimmed = line.trim()
        if (trimmed.isNotEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("[")) {
            AdBlockManager.seenUrls.add(trimmed.lowercase(Locale.ROOT))
            count.element++
        }
    }
}
