package o

import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * Reads through a small buffer must give the file's bytes wherever the buffer's edges fall, as the
 * elevation (HGT) reader and the geoid model seek and read through it; a write after a seek forward
 * lands at its own offset and leaves the bytes between.
 */
class BufferedRandomAccessFileRulesTest {

    private lateinit var file: File
    private val bytes = ByteArray(100) { (it * 7 + 3).toByte() }

    @Before
    fun setUp() {
        file = File.createTempFile("braf", ".bin")
        file.writeBytes(bytes)
    }

    @After
    fun tearDown() {
        file.delete()
    }

    @Test
    fun shortsStraddlingTheBufferEdgeAreReadAtEveryOffset() {
        BufferedRandomAccessFile(file, "r", 8).use { raf ->
            // Backwards, so each seek leaves the current buffer; offsets 7, 15 ... straddle it.
            for (offset in 98 downTo 0) {
                raf.seek(offset.toLong())
                val expected = (((bytes[offset].toInt() and 0xFF) shl 8) or (bytes[offset + 1].toInt() and 0xFF)).toShort()
                assertEquals("offset $offset", expected, raf.readShort())
                assertEquals(offset + 2L, raf.filePointer)
            }
        }
    }

    @Test
    fun blockReadGivesShortCountAtEndAndMinusOneAfter() {
        BufferedRandomAccessFile(file, "r", 16).use { raf ->
            raf.seek(70)
            val out = ByteArray(50)
            // 30 bytes are left of 100, read across two buffer fills.
            assertEquals(30, raf.read(out, 5, 50 - 5))
            assertArrayEquals(bytes.copyOfRange(70, 100), out.copyOfRange(5, 35))
            assertEquals(-1, raf.read(out, 0, 10))
            assertEquals(-1, raf.read())
        }
    }

    @Test
    fun seekIsClampedToTheFile() {
        BufferedRandomAccessFile(file, "r", 16).use { raf ->
            raf.seek(500)
            assertEquals(100L, raf.filePointer)
            assertEquals(-1, raf.read())
            raf.seek(-5)
            assertEquals(0L, raf.filePointer)
            assertEquals(bytes[0].toInt() and 0xFF, raf.read())
        }
    }

    @Test
    fun writeAfterSeekForwardInsideTheBufferLandsAtItsOffset() {
        BufferedRandomAccessFile(file, "rw", 64).use { raf ->
            raf.write(0x41)
            raf.seek(10)
            raf.write(0x42)
            raf.seek(20)
            raf.write(byteArrayOf(0x43, 0x44), 0, 2)
        }
        val expected = bytes.copyOf()
        expected[0] = 0x41
        expected[10] = 0x42
        expected[20] = 0x43
        expected[21] = 0x44
        // The bytes between the writes keep their old values.
        RandomAccessFile(file, "r").use { plain ->
            val actual = ByteArray(100)
            plain.readFully(actual)
            assertArrayEquals(expected, actual)
        }
    }
}
