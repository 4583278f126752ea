/*
 * Holds extras under typed Ce keys, starting empty or from another De's contents, and lets callers
 * read and write values by key.
 */
package unnamed

/**
 * The extras available during the creation of a factory.
 */
public class MutableExtras : De {

    /**
     * Creates a new `MutableExtras` with empty extras.
     */
    public constructor() : this(EmptyExtras)

    /**
     * Creates new instance of [MutableExtras].
     * @param initialExtras initial extras from which the new instance should be created.
     */
    public constructor(initialExtras: De) : super() {
        // The entries of initialExtras are added here at construction, so get returns them until
        // set replaces one.
        a.putAll(initialExtras.a)
    }

    /**
     * Retrieve the value associated with the given [key].
     * @return value of type T or `null`.
     */
    fun <T> get(key: Ce<T>): T? {
        // The cast is unchecked; it holds because set accepts only a T for a Ce<T>. A key with no
        // value gives null.
        @Suppress("UNCHECKED_CAST")
        return a[key] as T?
    }

    /**
     * Associates a [key] with a value.
     */
    public operator fun <T> set(key: Ce<T>, t: T) {
        a[key] = t
    }
}
