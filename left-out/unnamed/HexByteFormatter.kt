/*
 * Turns a number into two lowercase hex digits. It narrows the number to a Byte and formats it
 * with %02x through CommonUtils.formatArgs.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class HexByteFormatter(val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // toByte keeps only the low 8 bits, so 255 becomes -1, which formats as "ff".
            0 -> formatHex((p1 as Number).toByte())
            else -> formatHex((p1 as Number).toByte())
        }
    }

    fun formatHex(b: Byte): String = when (kind) {
        0 -> CommonUtils.formatArgs(arrayOf<Any?>(b), 1, "%02x", "format(...)")
        else -> CommonUtils.formatArgs(arrayOf<Any?>(b), 1, "%02x", "format(...)")
    }

    companion object {
        @JvmField
        val HEX_FORMATTER: HexByteFormatter = HexByteFormatter(0)
        @JvmField
        val HEX_FORMATTER_ALT: HexByteFormatter = HexByteFormatter(1)
    }
}
