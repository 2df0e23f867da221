package o

import java.io.IOException

/**
 * Reads the bytes of a record (such as a field descriptor of a DBF file) in order.
 */
interface RecordReader {

    @Throws(IOException::class)
    fun readByte(): Byte

    /** The next byte as 0..255. */
    @Throws(IOException::class)
    fun readUnsignedByte(): Int

    /** Passes over [count] bytes. */
    @Throws(IOException::class)
    fun skip(count: Int)
}
