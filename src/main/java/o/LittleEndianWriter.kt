package o

import java.io.OutputStream

/**
 * Writes the numbers of binary GIS files (DBF, SHX) little-endian and counts the bytes written,
 * so [position] tells where the next byte goes.
 */
class LittleEndianWriter(private val output: OutputStream) {

    private var written = 0

    /** Number of bytes written so far. */
    fun position(): Int = written

    fun writeByte(value: Int) {
        output.write(value and 0xFF)
        written++
    }

    fun writeByte(value: Char) = writeByte(value.code)

    /** A 16-bit number, low byte first. */
    fun writeShort(value: Int) {
        writeByte(value)
        writeByte(value shr 8)
    }

    /** A 32-bit number, low byte first. */
    fun writeInt(value: Int) {
        writeByte(value)
        writeByte(value shr 8)
        writeByte(value shr 16)
        writeByte(value shr 24)
    }

    /** A 32-bit number, high byte first (as the shape file headers keep some of them). */
    fun writeIntBigEndian(value: Int) {
        writeByte(value shr 24)
        writeByte(value shr 16)
        writeByte(value shr 8)
        writeByte(value)
    }

    /** A 64-bit floating point number, low byte first. */
    fun writeDouble(value: Double) {
        val bits = java.lang.Double.doubleToLongBits(value)
        for (i in 0 until 8) {
            writeByte((bits shr (8 * i)).toInt())
        }
    }

    /**
     * Writes [length] bytes of [bytes] from [offset]; missing bytes past the end of [bytes] are
     * written as zeros.
     */
    fun writeBytes(bytes: ByteArray, offset: Int, length: Int) {
        for (i in 0 until length) {
            val index = offset + i
            writeByte(if (index in bytes.indices) bytes[index].toInt() else 0)
        }
    }

    /** The characters of [text] as single bytes (ISO-8859-1). */
    fun writeString(text: String) {
        val bytes = text.toByteArray(Charsets.ISO_8859_1)
        writeBytes(bytes, 0, bytes.size)
    }

    fun flush() {
        output.flush()
    }

    fun close() {
        output.close()
    }
}
