/*
 * Passes every write and flush straight to the wrapped FileOutputStream but makes close do
 * nothing, so closing this wrapper leaves the file stream open for its owner.
 */
package unnamed

import java.io.FileOutputStream
import java.io.OutputStream

class FileOutputStreamWrapper(
    private val fileOutputStream: FileOutputStream,
) : OutputStream() {
    override fun write(b: Int) = fileOutputStream.write(b)

    override fun write(b: ByteArray) = fileOutputStream.write(b)

    override fun write(
        b: ByteArray,
        off: Int,
        len: Int,
    ) = fileOutputStream.write(b, off, len)

    override fun close() {
        // Leaves the underlying stream open.
    }

    override fun flush() = fileOutputStream.flush()
}
