package o

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream

/**
 * Reads the big-endian data that [ByteWriter] writes. Reading past the end throws [EOFException].
 */
class ByteReader(input: InputStream) {

    constructor(bytes: ByteArray?) : this(ByteArrayInputStream(bytes ?: ByteArray(0)))

    private val counter = CountingStream(input)
    private val data = DataInputStream(counter)

    /** Bytes read so far. */
    val position: Long
        get() = counter.count

    fun available(): Int = data.available()

    fun remaining(): Int = available()

    fun readByte(): Byte = data.readByte()

    fun readBoolean(): Boolean = data.readBoolean()

    fun readShort(): Short = data.readShort().let { if (littleEndian) java.lang.Short.reverseBytes(it) else it }

    fun readInt(): Int = data.readInt().let { if (littleEndian) Integer.reverseBytes(it) else it }

    fun readLong(): Long = data.readLong().let { if (littleEndian) java.lang.Long.reverseBytes(it) else it }

    // numbers are read little-endian (see [setByteOrder])
    private var littleEndian = false

    /** Order of the bytes of the numbers read from now on (big-endian unless set). */
    fun setByteOrder(order: EncodingConfig.ByteOrder) {
        littleEndian = order == EncodingConfig.ByteOrder.LITTLE_ENDIAN
    }

    fun readFloat(): Float = java.lang.Float.intBitsToFloat(readInt())

    fun readDouble(): Double = java.lang.Double.longBitsToDouble(readLong())

    /** Reads exactly [count] raw bytes. */
    fun readBytes(count: Int): ByteArray {
        val bytes = ByteArray(count)
        data.readFully(bytes)
        return bytes
    }

    /** Reads the version int written at the start of the data. */
    fun readByteArray(count: Int): ByteArray = readBytes(count)

    @Throws(IOException::class)
    fun readHeader(): Int = readInt()

    fun readString(): String {
        val length = readInt()
        if (length <= 0) {
            return ""
        }
        return String(readBytes(length), Charsets.UTF_8)
    }

    fun readStringList(): MutableList<String> {
        val size = readInt()
        val list = ArrayList<String>(maxOf(size, 0))
        for (i in 0 until size) {
            list.add(readString())
        }
        return list
    }

    /** Reads one object written by [ByteWriter.writeStorable]; the class needs a no-argument constructor. */
    fun <T> readStorable(cls: Class<T>): T = SerializableBase.read(cls, this)

    /** Reads a list written by [ByteWriter.writeJsonList]: each model made from its JSON text. */
    fun <T : JsonModel> readJsonList(cls: Class<T>): MutableList<T> {
        val size = readInt()
        val list = ArrayList<T>(maxOf(size, 0))
        for (i in 0 until size) {
            val json = ValueMap()
            (net.minidev.json.JSONValue.parse(readString()) as? Map<*, *>)?.forEach { (k, v) -> json[k.toString()] = v }
            list.add(cls.getDeclaredConstructor().newInstance().also { it.readFrom(json) })
        }
        return list
    }

    /** Reads a list written by [ByteWriter.writeList]. */
    fun <T> readList(cls: Class<T>): MutableList<T> {
        val size = readInt()
        val list = ArrayList<T>(maxOf(size, 0))
        for (i in 0 until size) {
            list.add(readStorable(cls))
        }
        return list
    }

    /**
     * Moves to [offset] bytes from the start. Going back needs a stream that can reset to its
     * start (a reader over bytes); other streams throw IOException.
     */
    fun seek(offset: Int) {
        if (offset < counter.count) {
            counter.rewind()
        }
        skip(offset - counter.count)
    }

    fun skip(count: Long) {
        var left = count
        while (left > 0) {
            val skipped = data.skip(left)
            if (skipped <= 0) {
                if (data.read() < 0) throw EOFException()
                left--
            } else {
                left -= skipped
            }
        }
    }

    private class CountingStream(private val source: InputStream) : InputStream() {
        var count = 0L

        override fun read(): Int {
            val b = source.read()
            if (b >= 0) count++
            return b
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val n = source.read(b, off, len)
            if (n > 0) count += n
            return n
        }

        override fun skip(n: Long): Long {
            val skipped = source.skip(n)
            if (skipped > 0) count += skipped
            return skipped
        }

        override fun available(): Int = source.available()

        /** Back to the start of the source. */
        fun rewind() {
            source.reset()
            count = 0
        }

        override fun close() = source.close()
    }

    /**
     * Reads a signed number of variable length (a delta of coordinates): 7 bits a byte, low bits
     * first, while the high bit (0x80) is set; the last byte holds 6 bits and the sign (0x40).
     */
    fun readDelta(): Int {
        var value = 0
        var shift = 0
        var b = data.readUnsignedByte()
        while (b and 0x80 != 0) {
            value = value or ((b and 0x7f) shl shift)
            shift += 7
            b = data.readUnsignedByte()
        }
        value = value or ((b and 0x3f) shl shift)
        return if (b and 0x40 != 0) -value else value
    }
}
