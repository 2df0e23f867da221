/*
 * Parses a binary track file into profile records and passes them to a sink. read opens the file
 * and loops over records, each starting with a type byte. Type 0 is skipped by its size, type 1 is
 * read as five integers, and types 2 and 3 yield a coordinate pair plus a text payload held in the
 * inner Record. A running byte offset is advanced by each record's full length. After parsing, the
 * list is pruned and each Record is converted by record() and handed to the sink; write only
 * flushes its source.
 */
package o

import com.dradenia.locus.utils.exceptions.ReadingDataException
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import app.Logger4

class BinaryTrackReader : TrackReader() {

    override fun format() = Format.BINARY

    @Throws(ReadingDataException::class, IOException::class)
    override fun read(
        source: ReadSource,
        sink: RecordSink
    ): String? {
        var stIsIn: DataInputStream? = null

        try {
            // get data input stream
            if (source.file == null || !source.file!!.exists()) {
                // A null or missing file is reported as IOException before any stream is opened,
                // so the finally block has nothing to close.
                throw IOException("Unable to open file ${source.file}")
            }
            // stIsIn is assigned before parsing starts so the finally block can close it even when
            // parsing throws; the buffer is 8 KiB.
            stIsIn = DataInputStream(
                BufferedInputStream(
                    FileInputStream(source.file), 8 * 1024
                )
            )
            // temp values
            val recList = mutableListOf<Record>()
            // Counts the bytes consumed so far; after each record body it equals the file position
            // of the next record.
            var recOff = 0

            // read all records
            while (stIsIn.available() > 0) {
                val recType = stIsIn.readByte()
                recOff += 1
                when (recType.toInt()) {

                    0 -> {
                        // The size field counts the whole record, including the type byte and the
                        // 4-byte size itself, so 5 is subtracted to get the bytes to skip; a size
                        // of 20 skips 15 bytes.
                        val recSize = StreamInts.readInt(stIsIn, 4) - 1 - 4
                        stIsIn.skipBytes(recSize)
                        recOff += (4 + recSize)
                    }

                    1 -> {
                        // The first field is relative to the position just after the type byte, so
                        // adding recOff makes it absolute.
                        val timeOffset = recOff + StreamInts.readInt(stIsIn, 4)
                        val nameOffset = StreamInts.readInt(stIsIn, 4)
                        val timeSpeedOffsetX = StreamInts.readInt(stIsIn, 4)
                        val timeSpeedOffsetY = StreamInts.readInt(stIsIn, 4)
                        val startOffset = StreamInts.readInt(stIsIn, 4)

                        // record is created, but not stored in the list
                        Record(
                            recOff,
                            timeOffset,
                            nameOffset,
                            timeSpeedOffsetX,
                            timeSpeedOffsetY,
                            startOffset
                        )
                        // Accounts for the five 4-byte fields just read.
                        recOff += 20
                    }

                    2,
                    3 -> {
                        val recSize = StreamInts.readInt(stIsIn, 4)
                        // Coordinates are stored as integers scaled by 100000, so 1234567 becomes
                        // 12.34567.
                        val x = StreamInts.readInt(stIsIn, 4) / 100_000.0
                        val y = StreamInts.readInt(stIsIn, 4) / 100_000.0

                        // Payload length is the record size minus the type byte, the size field
                        // and the two coordinates; recSize 20 leaves 7 bytes of text.
                        val sz = recSize - 1 - 4 - 4 - 4
                        // Rejects a negative payload or one larger than the bytes still available,
                        // before the buffer is allocated.
                        if (sz < 0 || sz > stIsIn.available()) {
                            throw ReadingDataException(
                                "Invalid record size: $recSize, type: $recType"
                            )
                        }
                        val b = ByteArray(sz)
                        // A short read is treated as corrupt data, not retried.
                        if (stIsIn.read(b) != sz) {
                            throw ReadingDataException(
                                "Error reading record type: $recType"
                            )
                        }
                        recList.add(Record(x, y, b))
                        // Adds the size field and the coordinates (12 bytes) plus the payload;
                        // together with the type byte counted earlier this equals recSize.
                        recOff += 12 + sz
                    }
                    else -> throw ReadingDataException("Invalid record type: $recType")
                }
            }

            // keep only one record of kind 1 from each run of following ones
            var contextCnt = 0
            // Walks backwards so removeAt does not shift indices still to be visited; in a run of
            // consecutive kind 1 entries the last one is kept, because the counter drops back to 1
            // after each removal.
            var idx = recList.size - 1
            while (idx >= 0) {
                val r = recList[idx]
                if (r.kind == 1) {
                    contextCnt++
                    if (contextCnt > 1) {
                        recList.removeAt(idx)
                        contextCnt--
                    }
                } else {
                    contextCnt = 0
                }
                idx--
            }

            // put data into sink
            for (recB in recList) {
                sink.accept(recB.record(), null)
            }
        } finally {
            // safely close reader
            if (stIsIn != null) {
                IoUtils.closeQuietly(stIsIn)
            }
        }
        // Always returns null; parsed data reaches the caller only through the sink.
        return null
    }

    override fun write(
        source: WriteSource,
        rInfo: String
    ) {
        // rInfo is ignored; the source is only flushed.
        source.flush()
    }

    /**
     * One parsed record: kind 1 carries five integers from a type 1 record, and kind 2 carries
     * coordinates and raw text bytes from a type 2 or 3 record.
     */
    inner class Record {

        var kind = 0
            private set

        lateinit var data: ByteArray
        private var latitude = 0.0
        private var longitude = 0.0
        private var textLength = 0

        private var offset = 0
        private var nextOffset = 0

        private var valueA = 0
        private var valueB = 0
        private var valueC = 0
        private var valueD = 0

        constructor(offset: Int, length: Int, valueA: Int, valueB: Int, valueC: Int, valueD: Int) {
            this.kind = 1

            this.offset = offset
            this.nextOffset = length

            this.valueA = valueA
            this.valueB = valueB
            this.valueC = valueC
            this.valueD = valueD
        }

        constructor(latitude: Double, longitude: Double, bArray: ByteArray) {
            this.kind = 2
            this.latitude = latitude
            this.longitude = longitude
            this.data = bArray
            // Twice the payload size plus 13, so a 7-byte payload gives 27.
            this.textLength = (bArray.size shl 1) + 13
        }

        fun record(): ProfileRecord? {
            try {
                // The latitude field holds the first coordinate read from the file and is passed
                // here as the second argument.
                val point = Location2(longitude, latitude)
                // Payload bytes are decoded as windows-1252, one character per byte.
                var name = String(data, Charset.forName("windows-1252"))

                // trim control characters and spaces from both ends
                var nameStart = 0
                var nameEnd = name.length - 1
                var nameOnSpace = false
                // Two phases share one loop: first nameStart moves past leading characters with
                // code 32 or below, and once a visible character is found nameOnSpace switches to
                // trimming from nameEnd. For the bytes " ab\n" the result is "ab". An empty or
                // all-blank payload ends with nameStart past nameEnd and yields an empty name.
                while (nameStart <= nameEnd) {
                    val charCh = if (nameOnSpace) nameEnd else nameStart
                    if (name[charCh].code - 32 <= 0) {
                        if (nameOnSpace) {
                            nameEnd--
                        } else {
                            nameStart++
                        }
                    } else if (!nameOnSpace) {
                        nameOnSpace = true
                    } else {
                        break
                    }
                }

                name = name.substring(nameStart, nameEnd + 1)
                return ProfileRecord(name, point)
            } catch (e: UnsupportedEncodingException) {
                val logger = LogCategory.default
                // Logs only when the default category allows the ERROR level; either way the
                // method then returns null.
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    val tag = LogFormatter.format(logger, null)
                    Logger4.e(e, tag, "convertToPoint()")
                }
            }
            return null
        }
    }
}
