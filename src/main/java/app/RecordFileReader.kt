/*
 * Reads a binary record file and emits one ProfileRecord per type-3 record to the sink. It first
 * skips a header of two length-prefixed strings and some fixed fields, then reads tag bytes until
 * the stream reports nothing more available. Type-1 records are skipped, the stream is closed even
 * when reading throws, and read returns null whenever it doesn't throw.
 */
package app

import app.ResultCallbacks.ResultWriter
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.IOException

internal class RecordFileReader : BaseFileReader() {
    override fun read(source: FileSource, sink: ResultSink): String? {
        var stream: DataInputStream? = null
        try {
            val file = source.file()
            if (file == null || !file.exists()) {
                throw IOException("Unable to open file " + source.file())
            }

            stream = DataInputStream(BufferedInputStream(FileInputStream(file), 8192))

            // skip the header
            readString(stream, stream.readByte().toInt())
            stream.readChar()
            // Reads up to ten bytes into a throwaway buffer; the bytes are never used.
            stream.read(byteArrayOf(2, 0, 0, 0, 0, 0, 0, 0, 0, 0))
            readString(stream, stream.readByte().toInt())
            stream.readChar()

            while (stream.available() > 0) {
                // A tag other than 1 or 3 consumes only its own byte.
                when (stream.readByte()) {
                    1.toByte() -> {
                        // skip five 4-byte fields
                        StreamInts.readInt(stream, Int.SIZE_BYTES)
                        StreamInts.readInt(stream, Int.SIZE_BYTES)
                        StreamInts.readInt(stream, Int.SIZE_BYTES)
                        StreamInts.readInt(stream, Int.SIZE_BYTES)
                        StreamInts.readInt(stream, Int.SIZE_BYTES)
                    }
                    3.toByte() -> {
                        // The length covers the tag byte, this field and both coordinates. For
                        // example, 25 leaves 25 - 13 = 12 bytes for the name.
                        val recordLength = StreamInts.readInt(stream, Int.SIZE_BYTES)
                        // Stored values are fixed-point with five decimals, so 4851234 becomes
                        // 48.51234.
                        val latitude = StreamInts.readInt(stream, Int.SIZE_BYTES) / 100000.0
                        val longitude = StreamInts.readInt(stream, Int.SIZE_BYTES) / 100000.0
                        val name = readString(stream, recordLength - 1 - 4 - 4 - 4)

                        // Location2 receives longitude first, then latitude.
                        sink.emit(ProfileRecord(name, Location2(longitude, latitude)), null)
                    }
                }
            }
        } finally {
            if (stream != null) {
                IoUtils.closeQuietly(stream)
            }
        }
        return null
    }

    @Throws(IOException::class)
    private fun readString(stream: DataInputStream, length: Int): String {
        // Each character takes two bytes and only the first is kept, read as unsigned. For
        // example, a length of 12 gives 5 characters and reads 10 bytes.
        val count = (length - 2) / 2
        val builder = StringBuilder()
        for (index in 0 until count) {
            val readByte = stream.readByte()
            stream.readByte()
            builder.append(ShortCodes.unsigned(readByte.toShort()).toChar())
        }
        return builder.toString()
    }

    /**
     * The string argument is ignored.
     */
    override fun finish(writer: ResultWriter, s: String) {
        writer.write()
    }
}
