/*
 * Holds stateless helpers: code-to-name lookups, string building, map and iterator wrappers, and
 * checked arithmetic. The name lookups start at 1. resultName, actionName and stageName return the
 * text "null" for unknown codes, while anchorName throws. The string helpers either return a fresh
 * StringBuilder or give back the text of one they appended to.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf

object CommonUtils {
    fun resultName(value: Int): String {
        return when (value) {
            1 -> "OK"
            2 -> "TRANSIENT_ERROR"
            3 -> "FATAL_ERROR"
            4 -> "INVALID_PAYLOAD"
            else -> "null"
        }
    }

    fun actionName(value: Int): String {
        return when (value) {
            1 -> "INITIALIZE"
            2 -> "SWITCH_TO_SOURCE_SERVICE"
            3 -> "DECODE_DATA"
            else -> "null"
        }
    }

    fun stageName(value: Int): String {
        return when (value) {
            1 -> "INITIALIZE"
            2 -> "RESOURCE_CACHE"
            3 -> "DATA_CACHE"
            4 -> "SOURCE"
            5 -> "ENCODE"
            6 -> "FINISHED"
            else -> "null"
        }
    }

    /**
     * Returns the first size values of ONE_TO_NINE, so size 3 gives [1, 2, 3]; a size above 9
     * makes arraycopy throw.
     */
    fun copyOfPrefix(size: Int): IntArray {
        val result = IntArray(size)
        System.arraycopy(ONE_TO_NINE, 0, result, 0, size)
        return result
    }

    fun isEqualTo(
            receiver: Int,
            other: Int
    ): Boolean {
        // Zero is not a valid value
        if (receiver == 0) {
            throw NullPointerException()
        }
        return receiver == other
    }

    /**
     * b's bit pattern is added as unsigned and wraps, so 5u plus -1 gives 4u.
     */
    fun plusUInt(a: UInt, b: Int): UInt {
        return a + b.toUInt()
    }

    /**
     * Only the range's last value is used: (1..5) with b = 2 gives 7.
     */
    fun endPlus(inclusiveRange: IntRange, b: Int): Int {
        return inclusiveRange.endInclusive.plus(b)
    }

    /**
     * Attaches an AtProtobuf property carrying tag to the descriptor built from b.
     */
    fun fieldWithTag(tag: Int, b: FieldDescriptor.Builder): FieldDescriptor {
        return b
            .withProperty(
                AtProtobuf.builder()
                    .tag(tag)
                    .build()
            )
                .build()
    }

    fun getFromEnd(array: ArrayList<*>, index: Int): Any? {
        // index counts back from the end starting at 1, so index 1 is the last element; index 0 or
        // one above size throws.
        return array[array.size - index]
    }

    /**
     * builder keeps the appended label, since the caller's instance is modified in place.
     */
    fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
        builder.append(view.exceptionLabel())
        return builder.toString()
    }

    /**
     * "v", 2, "." and 5 give "v2.5".
     */
    fun concatFour(
            prefix: String,
            first: Int,
            separator: String,
            second: Int
    ): String {
        return StringBuilder(prefix)
                .append(first)
                .append(separator)
                .append(second)
            .toString()
    }

    fun concatTwo(first: String, second: String): String {
        return first + second
    }

    fun concatThree(
            first: String,
            second: String,
            third: String
    ): String {
        return first + second + third
    }

    fun concatBuilder(
            prefix: String,
            builder: StringBuilder
    ): String {
        return StringBuilder(prefix)
                .append(builder)
            .toString()
    }

    fun appendIntChar(
            builder: StringBuilder,
            value: Int,
            suffix: Char
    ): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendIntString(
            builder: StringBuilder,
            value: Int,
            suffix: String
    ): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendTwoStrings(
            builder: StringBuilder,
            first: String,
            second: String
    ): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    /**
     * Only the first size entries of args are passed, and a larger size pads with nulls.
     */
    fun formatArgs(
            args: Array<Any?>,
            size: Int,
            format: String,
            checkMessage: String
    ): String {
        return String.format(
                format,
                *args.copyOf(size)
        )
    }

    fun newBuilder(value: String): StringBuilder {
        return StringBuilder().append(value)
    }

    fun newBuilderWithLong(
            prefix: String,
            value: Long,
            suffix: String
    ): StringBuilder {
        return StringBuilder(prefix)
                .append(value)
                .append(suffix)
    }

    fun newBuilderTwo(first: String, second: String): StringBuilder {
        return StringBuilder(first)
                .append(second)
    }

    fun newBuilderThree(
            first: String,
            second: String,
            third: String
    ): StringBuilder {
        return StringBuilder(first)
                .append(second)
                .append(third)
    }

    /**
     * Replaces any value already under key and returns the new list, so the caller fills the list
     * the map now holds.
     */
    fun putNewListLinked(
            receiver: LinkedHashMap<Any?, Any?>,
            key: Any?
    ): ArrayList<Any?> {
        return ArrayList<Any?>()
                .also {
                    receiver[key] = it
                }
    }

    fun putNewList(
            receiver: MutableMap<Any?, Any?>,
            key: Any?
    ): ArrayList<Any?> {
        return ArrayList<Any?>()
                .also {
                    receiver[key] = it
                }
    }

    fun iteratorChecked(
            receiver: Iterable<*>,
            receiverName: String,
            function: Function1<*, *>,
            functionName: String
    ): Iterator<*> {
        return receiver.iterator()
    }

    fun rangeIterator(
            receiver: Int,
            other: Int
    ): IntIterator {
        // Both ends are inclusive, so 2 and 4 yield 2, 3, 4; other below receiver yields nothing.
        return (receiver..other).iterator()
    }

    fun putIntPair(
            first: Int,
            map: HashMap<Any?, Any?>,
            firstKey: String,
            second: Int,
            secondKey: String
    ) {
        map[firstKey] = first
        map[secondKey] = second
    }

    fun putIntegerAndInt(
            map: HashMap<Any?, Any?>,
            firstKey: String,
            first: Int?,
            second: Int,
            secondKey: String
    ) {
        // A null first is stored as a null value under firstKey.
        map[firstKey] = first
        map[secondKey] = second
    }

    /**
     * Only codes 1 to 9 have names, and any other value throws NullPointerException.
     */
    fun anchorName(value: Int): String {
        return when (value) {
            1 -> "NONE"
            2 -> "LEFT"
            3 -> "TOP"
            4 -> "RIGHT"
            5 -> "BOTTOM"
            6 -> "BASELINE"
            7 -> "CENTER"
            8 -> "CENTER_X"
            9 -> "CENTER_Y"
            else -> throw NullPointerException()
        }
    }

    fun decrementChecked(receiver: Int): Int {
        // Zero is not a valid value
        if (receiver == 0) {
            throw NullPointerException()
        }
        // Any non-zero value, negatives included, is decremented, so -3 gives -4.
        return receiver.minus(1)
    }

    /**
     * copyOfPrefix copies from index 0 of this array.
     */
    val ONE_TO_NINE = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9)
}
