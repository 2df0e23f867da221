package o

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Little-endian integers read from a stream that hands out fewer bytes than asked for per read.
 */
class StreamIntsRulesTest {

    /** Gives at most one byte per read, as a network stream may. */
    private class OneByteStream(bytes: ByteArray) : InputStream() {
        private val inner = ByteArrayInputStream(bytes)

        override fun read(): Int = inner.read()

        override fun read(b: ByteArray, off: Int, len: Int): Int = inner.read(b, off, minOf(len, 1))
    }

    @Test
    fun shortReadsStillGiveTheWholeInt() {
        val stream = OneByteStream(byteArrayOf(0x34, 0x12, 0, 0, 0x78, 0x56, 0, 0))

        assertEquals(0x1234, StreamInts.readInt(stream, 4))
        assertEquals(0x5678, StreamInts.readInt(stream, 4))
    }
}
