/*
 * Collects small stateless helpers: integer and float arithmetic, fixed lookups from int codes to
 * names or values, and null-checked length and iterator access. It also covers string
 * concatenation through StringBuilder, media3 listener event queuing and warning logging. Each
 * method depends only on its arguments, so calls can come in any order.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Log
import kotlin.jvm.internal.Intrinsics
import okio.Path

object HashHelper {

    /**
     * Multiplies before dividing, and the division truncates toward zero: base 10, numerator 3,
     * denominator 4, offset 1 gives 30 / 4 = 7, plus 1 = 8. A zero denominator throws
     * ArithmeticException, and a large product overflows.
     */
    fun scaleWithOffset(base: Int, numerator: Int, denominator: Int, offset: Int): Int =
        base * numerator / denominator + offset

    /**
     * Codes outside 1..8 fall through to the literal text "null", not a null reference.
     */
    fun constraintName(type: Int): String = when (type) {
        8 -> "BASELINE"
        7 -> "BOTTOM"
        6 -> "TOP"
        5 -> "RIGHT"
        4 -> "LEFT"
        2 -> "HORIZONTAL_DIMENSION"
        3 -> "VERTICAL_DIMENSION"
        1 -> "UNKNOWN"
        else -> "null"
    }

    fun sourceKindName(kind: Int): String = when (kind) {
        1 -> "SOURCE"
        2 -> "TRANSFORMED"
        3 -> "NONE"
        else -> "null"
    }

    /**
     * Codes 4 and 5 give true and codes 1 to 3 give false; any other code throws
     * NullPointerException instead of returning.
     */
    fun isSpecialKind(kind: Int): Boolean = when (kind) {
        4, 5 -> true
        1, 2, 3 -> false
        else -> throw NullPointerException()
    }

    /**
     * Shifts codes 1..5 down by one, so 4 gives 3; any other input throws NullPointerException.
     */
    fun mapToLong(value: Int): Long = when (value) {
        4 -> 3L
        5 -> 4L
        3 -> 2L
        2 -> 1L
        1 -> 0L
        else -> throw NullPointerException()
    }

    /**
     * Shifts x by min, scales it, then adds offset: x 5, min 2, scale 3, offset 1 gives (5 - 2) *
     * 3 + 1 = 10.
     */
    fun linearScale(x: Float, min: Float, scale: Float, offset: Float): Float =
        (x - min) * scale + offset

    /**
     * Adds b, c and d to whatever NumericUtils.sizeOf returns for a; Int addition wraps on
     * overflow.
     */
    fun sumWithOffsets(
        a: Int, b: Int, c: Int, d: Int
    ): Int = NumericUtils.sizeOf(a) + b + c + d

    /**
     * Both source and transform must be non-null. checkNotNullParameter throws and names label or
     * formatMsg as the parameter, so the !! below only runs on a checked value.
     */
    fun charSequenceLength(
        source: CharSequence?,
        label: String,
        transform: Function1<*, *>?,
        formatMsg: String
    ): Int {
        Intrinsics.checkNotNullParameter(source, label)
        Intrinsics.checkNotNullParameter(transform, formatMsg)
        return source!!.length
    }

    /**
     * Adds b to the string's hash before multiplying; the result wraps on overflow, so negative
     * values are possible.
     */
    fun hashCombine(
        a: String, b: Int, multiplier: Int
    ): Int =
        (a.hashCode() + b) * multiplier

    fun mapCharAt(source: CharSequence, index: Int, mapper: (Any?) -> Any?): Any? {
        val char = source[index]
        return mapper(char)
    }

    /**
     * The concat helpers copy source into a new StringBuilder and append each value in order; a
     * null String or object argument appends the text "null".
     */
    fun concatInt(source: String, value: Int): String {
        val sb = StringBuilder(source)
        sb.append(value)
        return sb.toString()
    }

    fun concatIntAndString(
        source: String, value: Int, suffix: String?
    ): String {
        val sb = StringBuilder(source)
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    fun concatLong(source: String, value: Long): String {
        val sb = StringBuilder(source)
        sb.append(value)
        return sb.toString()
    }

    fun concatObject(
        source: String, value: Fragment?, suffix: String?
    ): String {
        val sb = StringBuilder(source)
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    fun concatTwo(source: String, suffix: String?): String =
        StringBuilder(source).append(suffix).toString()

    fun concatThree(
        source: String, a: String?, b: String?
    ): String {
        val sb = StringBuilder(source)
        sb.append(a)
        sb.append(b)
        return sb.toString()
    }

    fun concatFour(
        source: String, a: String?, b: String?, c: String?
    ): String {
        val sb = StringBuilder(source)
        sb.append(a)
        sb.append(b)
        sb.append(c)
        return sb.toString()
    }

    fun concatFive(
        source: String,
        a: String?,
        b: String?,
        c: String?,
        d: String?
    ): String {
        val sb = StringBuilder(source)
        sb.append(a)
        sb.append(b)
        sb.append(c)
        sb.append(d)
        return sb.toString()
    }

    fun concatPath(source: String, path: Path?): String {
        val sb = StringBuilder(source)
        sb.append(path)
        return sb.toString()
    }

    /**
     * Unlike the concat helpers, this appends into the caller's builder, so the builder keeps the
     * added text after return.
     */
    fun appendLongAndText(
        builder: StringBuilder, value: Long, suffix: String?
    ): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun newBuilderIntText(
        base: String, value: Int, text: String?
    ): StringBuilder {
        val sb = StringBuilder(base)
        return sb.append(value).append(text)
    }

    fun newBuilderIntTextIntText(
        base: String, v1: Int, s1: String?, v2: Int, s2: String?
    ): StringBuilder {
        val sb = StringBuilder(base)
        return sb.append(v1).append(s1).append(v2).append(s2)
    }

    /**
     * Applies the same two null checks as charSequenceLength before returning the iterator of
     * source.
     */
    fun sequenceIterator(
        source: Sequence<*>?,
        label: String,
        transform: Function1<*, *>?,
        formatMsg: String
    ): Iterator<*> {
        Intrinsics.checkNotNullParameter(source, label)
        Intrinsics.checkNotNullParameter(transform, formatMsg)
        return source!!.iterator()
    }

    // noImpl() always throws; the return only satisfies the declared type.
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNREACHABLE_CODE")
    fun noImplementation(): kotlin.KotlinNothingValueException {
        kotlinx.coroutines.flow.noImpl()
        return kotlin.KotlinNothingValueException()
    }

    /**
     * The event is only queued; ListenerSet delivers queued events to listeners when flushEvents
     * is called.
     */
    fun queuePlayerEvent(
        state: SimpleBasePlayer.State, index: Int, listeners: ListenerSet<Player.Listener>, eventType: Int
    ) {
        listeners.queueEvent(eventType, PlayerStateEvent(state, index))
    }

    /**
     * Returns normally only for null; any non-null argument throws ClassCastException.
     */
    fun throwIfNotNull(rootNode: Any?) {
        if (rootNode != null) {
            throw ClassCastException()
        }
    }

    fun logWarningWithCount(prefix: String, count: Int, tag: String) {
        Log.w(tag, StringBuilder(prefix).append(count).toString())
    }

    fun logWarningText(prefix: String, text: String?, tag: String) {
        Log.w(tag, StringBuilder(prefix).append(text).toString())
    }

    fun sumWithOffsetsX(
        a: Int, b: Int, c: Int, d: Int
    ): Int = MeasureUtils.measure(a) + b + c + d

}
