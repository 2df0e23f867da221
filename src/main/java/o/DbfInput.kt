package o

import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream

/**
 * Input of a DBF (dBASE) file: bytes in order, numbers little-endian as the format stores them.
 */
class DbfInput(stream: InputStream) : RecordReader {

    private val input = DataInputStream(stream.buffered())

    @Throws(IOException::class)
    override fun readByte(): Byte = input.readByte()

    @Throws(IOException::class)
    override fun readUnsignedByte(): Int = input.readUnsignedByte()

    /** A 32-bit little-endian number. */
    @Throws(IOException::class)
    fun readInt(): Int = Integer.reverseBytes(input.readInt())

    /** A 16-bit little-endian number. */
    @Throws(IOException::class)
    fun readShort(): Short = java.lang.Short.reverseBytes(input.readShort())

    @Throws(IOException::class)
    fun readFully(buffer: ByteArray) {
        input.readFully(buffer)
    }

    @Throws(IOException::class)
    override fun skip(count: Int) {
        var left = count
        while (left > 0) {
            val skipped = input.skipBytes(left)
            if (skipped <= 0) {
                throw EOFException()
            }
            left -= skipped
        }
    }

    @Throws(IOException::class)
    fun close() {
        input.close()
    }
}
