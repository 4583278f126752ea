/*
 * Gives common Kotlin collection operations short extension names, with some arguments fixed, such
 * as a chunk size of 900 or dropping one element.
 */
@file:JvmName("CollectionsKt")

package kotlin.collections

import java.io.Serializable
import java.util.LinkedList

import kotlin.random.Random

import okio.ByteString

import unnamed.ThinkingMessageFilter

fun <T> MutableCollection<in T>.a(elements: Iterable<T>) {
    addAll(elements)
}

fun <T> MutableCollection<in T>.b(elements: Sequence<T>) {
    addAll(elements)
}

fun <T> MutableCollection<in T>.c(elements: Array<out T>) {
    addAll(elements)
}

/**
 * The list must be sorted ascending; a missing element gives −(insertion point) − 1.
 */
fun List<ByteString>.d(element: ByteString): Int =
    binarySearch(element)

/**
 * Splits into lists of at most 900; for example, 2000 elements give 900, 900 and 200.
 */
fun <T> ArrayList<T>.e(): List<List<T>> =
    chunked(900)

/**
 * The size for a Collection, otherwise 10.
 */
fun <T> Iterable<T>.f(): Int =
    collectionSizeOrDefault(10)

fun Iterable<Any?>.g(element: Serializable): Boolean =
    contains(element)

fun <T> ArrayList<T>.h(): List<T> =
    distinct()

/**
 * An empty list gives an empty list.
 */
fun <T> List<T>.i(): List<T> =
    dropLast(1)

fun ArrayList<Any?>.j(index: Int): Any? =
    getOrNull(index)

fun <T> Iterable<T>.k(buffer: StringBuilder, separator: String): Appendable =
    joinTo(buffer, separator)

// Null texts take their default values; the limit is always the default, so every element is joined.
fun <T> Iterable<T>.l(separator: String?, prefix: String?, postfix: String?, transform: ((T) -> CharSequence)?, defaults: Int): String =
    joinToString(
        separator = separator ?: ", ",
        prefix = prefix ?: "",
        postfix = postfix ?: "",
        limit = -1,
        transform = transform
    )

/**
 * Gives null when the list is empty.
 */
fun <T> LinkedList<T>.m(): T? =
    lastOrNull()

fun <T : Comparable<T>> ArrayList<T>.n(): T? =
    minOrNull()

/**
 * Throws NoSuchElementException when the collection is empty.
 */
fun <T> Collection<T>.o(random: Random.Default): T =
    random(random)

/**
 * Removes every element the predicate accepts.
 */
fun ArrayList<Any?>.p(predicate: ThinkingMessageFilter) {
    removeAll(predicate)
}

/**
 * Does nothing when the list is empty.
 */
fun <T> ArrayList<T>.q() {
    removeLastOrNull()
}

fun <T> java.util.AbstractSet<T>.r(predicate: (T) -> Boolean) {
    retainAll(predicate)
}

/**
 * The result is as long as the shorter of the two inputs.
 */
fun <T, R> Iterable<T>.s(other: ArrayList<R>): List<Pair<T, R>> =
    zip(other)
