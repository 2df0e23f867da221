/*
 * Passes every write to the wrapped stream and keeps a running byte count that only this class can
 * change.
 */
package o

import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 *
 * OutputStream that counts the amount of data written to it.
 */
open class CountingOutputStream(out: OutputStream) : FilterOutputStream(out) {
    var count: Long = 0L
        private set

    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) {
        out.write(b, off, len)
        // Counted only after the write returns, so a failing write adds nothing.
        count += len.toLong()
    }

    @Throws(IOException::class)
    override fun write(b: Int) {
        out.write(b)
        count++
    }

    @Throws(IOException::class)
    override fun close() {
        out.close()
    }
}
