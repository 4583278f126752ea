/*
 * Gives standard Kotlin array operations short extension names, each wrapping copyInto, fill,
 * indexOf or a join, with some arguments fixed. The JVM class name is ArraysKt.
 */
@file:JvmName("ArraysKt")

package kotlin.collections

import java.io.IOException

import kotlinx.coroutines.internal.Symbol

import unnamed.HexByteFormatter

fun IntArray.a(destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun LongArray.b(destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun Array<out Any?>.c(destination: Array<Any?>, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun ShortArray.d(destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    copyInto(destination, destinationOffset, startIndex, endIndex)
}

/**
 * Writes to destination starting at index 0.
 */
fun ByteArray.e(destination: ByteArray, startIndex: Int, endIndex: Int) {
    copyInto(destination, startIndex = startIndex, endIndex = endIndex)
}

fun Array<out Any?>.f(destination: Array<Any?>) {
    copyInto(destination)
}

fun IntArray.g(element: Int) {
    fill(element)
}

fun Array<Any?>.h(element: Symbol) {
    fill(element)
}

/**
 * Returns −1 when no element equals the string.
 */
fun Array<out Any?>.i(element: String): Int =
    indexOf(element)

/**
 * Joins the elements between "<" and ">", using the default ", " separator.
 */
fun <T> Array<out T?>.j(buffer: StringBuilder, transform: ((T?) -> CharSequence)?) {
    "<".let { prefix -> ">".let { postfix -> joinTo(buffer, prefix = prefix, postfix = postfix, transform = transform) } }
}

/**
 * Maps each byte through elemTransform and concatenates the results with no separator.
 */
@Throws(IOException::class)
fun ByteArray.k(elemTransform: HexByteFormatter): String =
    joinToString(separator = "", transform = elemTransform)

fun <T> Array<out T?>.l(): String =
    joinToString()
