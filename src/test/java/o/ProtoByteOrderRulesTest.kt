package o

import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * The binary reader and writer used for stored icons, map file headers and footers and radar packets:
 * multi-byte values follow the chosen byte order, strings carry a byte-length prefix, and a read
 * past the end fails with the position where it started.
 */
class ProtoByteOrderRulesTest {

    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun bigEndianPutsTheHighByteFirst() {
        val input = ProtoInput(b(0x12, 0x34, 0x56, 0x78, 0xFF, 0xFE, 0x3F, 0xF8, 0, 0, 0, 0, 0, 0))
        assertEquals(0x12345678, input.readInt())
        assertEquals((-2).toShort(), input.readShort())
        // 0x3FF8000000000000 is the IEEE 754 form of 1.5.
        assertEquals(1.5, input.readDouble(), 0.0)
        assertEquals(0L, input.remaining())
    }

    @Test
    fun littleEndianPutsTheLowByteFirst() {
        val input = ProtoInput(b(0x34, 0x12, 0x78, 0x56, 0x34, 0x92, 1, 2, 3, 4, 5, 6, 7, 0x88))
        input.byteOrder = EncodingConfig.ByteOrder.LITTLE_ENDIAN
        assertEquals(0x1234.toShort(), input.readShort())
        assertEquals(0x92345678.toInt(), input.readInt())
        assertEquals(0x8807060504030201uL.toLong(), input.readLong())
    }

    @Test
    fun writtenValuesHaveTheOrdersBytesAndReadBack() {
        for (order in EncodingConfig.ByteOrder.values()) {
            val out = ProtoOutput(2) // grows past its first size
            out.byteOrder = order
            out.writeInt(-123456789)
            out.writeLong(Long.MIN_VALUE + 5)
            out.writeShort(0xBEEF)
            out.writeFloat(-0.25f)
            out.writeDouble(Math.PI)
            out.writeBoolean(true)
            val bytes = out.toByteArray()
            assertEquals(4 + 8 + 2 + 4 + 8 + 1, bytes.size)
            val intBytes = if (order == EncodingConfig.ByteOrder.BIG_ENDIAN) b(0xF8, 0xA4, 0x32, 0xEB) else b(0xEB, 0x32, 0xA4, 0xF8)
            assertArrayEquals(intBytes, bytes.copyOfRange(0, 4))
            val input = ProtoInput(bytes)
            input.byteOrder = order
            assertEquals(-123456789, input.readInt())
            assertEquals(Long.MIN_VALUE + 5, input.readLong())
            assertEquals(0xBEEF.toShort(), input.readShort())
            assertEquals(-0.25f, input.readFloat(), 0f)
            assertEquals(Math.PI, input.readDouble(), 0.0)
            assertTrue(input.readBoolean())
        }
    }

    @Test
    fun stringLengthCountsUtf8BytesAndEmptyOrNullReadAsEmpty() {
        val out = ProtoOutput()
        out.writeString("\u017elu\u0165") // two letters of two bytes each in UTF-8
        out.writeString(null)
        out.writeString("")
        out.writeString("x")
        val bytes = out.toByteArray()
        assertArrayEquals(b(0, 0, 0, 6), bytes.copyOfRange(0, 4))
        val input = ProtoInput(bytes)
        assertEquals("\u017elu\u0165", input.readString())
        assertEquals("", input.readString())
        assertEquals("", input.readString())
        assertEquals("x", input.readString())
        assertEquals(0L, input.remaining())
    }

    @Test
    fun readPastTheEndReportsWhereItStarted() {
        val input = ProtoInput(b(1, 2, 3, 4, 5))
        input.readShort()
        try {
            input.readInt()
            fail("read past the end")
        } catch (e: IOException) {
            assertEquals("Invalid position for data load. current: 2, length: 5, increment: 4", e.message)
        }
        val bytes = ProtoInput(b(0, 0, 0, 9, 65, 66))
        try {
            bytes.readString()
            fail("string longer than the data")
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("current: 4"))
        }
    }
}
