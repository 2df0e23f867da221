package o

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * A buffered version of RandomAccessFile.
 */
class BufferedRandomAccessFile : RandomAccessFile {

    /**
     * fileLength and pointer are logical values that include buffered, unwritten bytes; the
     * underlying file position is set only when filling or flushing.
     */
    private var fileLength = 0L
    private var pointer = 0L
    private val buffer: ByteArray
    private var bufferStart: Long = 0
    private var bufferLength: Int = 0
    /**
     * In read mode the buffer holds file bytes from bufferStart; in write mode it holds pending
     * bytes to write there.
     */
    private var readMode: Boolean = true

    constructor(filename: String, mode: String, buffSize: Int) : this(File(filename), mode, buffSize)

    constructor(file: File, mode: String, buffSize: Int) : super(file, mode) {
        buffer = ByteArray(buffSize)
        // The length is read once at open, so later outside changes to the file are not seen.
        fileLength = file.length()
    }

    /**
     * Reads and returns a single byte from this file.
     * If this file is empty, returns -1.
     */
    @Throws(IOException::class)
    override fun read(): Int {
        // Pending writes must reach the file first, or refilling the buffer would discard them.
        if (!readMode) {
            endWriteMode()
        }

        // take care of empty files
        if (pointer == fileLength) {
            return -1
        }

        // read in a buffer if necessary
        var position = (pointer - bufferStart).toInt()
        // Refills until pointer lies inside the buffer; pointer below fileLength means a refill
        // finds data.
        while (position < 0 || position >= bufferLength) {
            fillBuffer()
            position = (pointer - bufferStart).toInt()
        }

        // get the next byte
        pointer++
        return buffer[position].toInt() and 0xFF
    }

    /**
     * Reads up to len bytes of data from this file into an array of bytes.
     * This method reads repeatedly from the file
     * until the requested number of bytes are read.
     * This method blocks until the requested number of bytes are read, the end
     * of the stream is detected, or an exception is thrown.
     */
    @Throws(IOException::class)
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (!readMode) {
            endWriteMode()
        }

        // nothing left to read
        if (pointer == fileLength) {
            return -1
        }

        // block until len bytes are read
        var total = 0
        while (total < len) {

            // take care of reading past end of file
            if (pointer == fileLength) {
                // Gives a short count at end of file and -1 only when nothing was copied.
                return if (total == 0) -1 else total
            }

            // see if we need to read a chunk
            var position = (pointer - bufferStart).toInt()
            if (position < 0 || position >= bufferLength) {
                fillBuffer()
                position = (pointer - bufferStart).toInt()
            }

            // read as much as possible from this position
            val n = Math.min(
                Math.min(
                    len - total,
                    (fileLength - pointer).toInt()
                ),
                bufferLength - position
            )
            // n is limited by the request, the bytes left in the file and the bytes buffered; e.g.
            // 100 wanted, 30 left, 50 buffered copies 30.
            System.arraycopy(buffer, position, b, off + total, n)
            total += n
            pointer += n.toLong()
        }

        return total
    }

    /**
     * Writes the specified byte to this file.
     */
    @Throws(IOException::class)
    override fun write(b: Int) {
        if (readMode) {
            beginWriteMode()
        }

        while (true) {
            // see if we need to start a new buffer
            if (bufferLength == 0) {
                // An empty buffer starts at the current pointer, so the first write after a seek
                // goes to the right offset.
                bufferStart = pointer
            }

            // see if we need to flush the buffer
            val position = (pointer - bufferStart).toInt()
            // Outside the buffer window (after a seek, past the buffered bytes, or when full) the
            // buffer is flushed, and the next pass starts a new one at pointer.
            if (position < 0 || position > bufferLength || position >= buffer.size) {
                flushBuffer()
                continue
            }

            // write in the next byte
            buffer[position] = b.toByte()
            // Grows only when appending; overwriting an earlier buffered byte keeps the length.
            if (position == bufferLength) {
                bufferLength++
            }

            // advance the file pointer
            pointer++
            if (pointer > fileLength) {
                fileLength = pointer
            }
            return
        }
    }

    /**
     * Writes len bytes from buff to this file, starting at the specified offset.
     * Blocks until all requested bytes are written or an exception is thrown.
     */
    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) {
        if (readMode) {
            beginWriteMode()
        }

        // block until len bytes are written
        var total = 0
        while (total < len) {

            // see if we need to start a new buffer
            if (bufferLength == 0) {
                bufferStart = pointer
            }

            // see if we need to flush the buffer
            val position = (pointer - bufferStart).toInt()
            if (position < 0 || position > bufferLength || position >= buffer.size) {
                flushBuffer()
                continue
            }

            // write as much as possible at this position
            val n = Math.min(
                buffer.size - position,
                len - total
            )
            System.arraycopy(b, off + total, buffer, position, n)
            total += n
            // As in single-byte writes, overwriting inside the buffer does not shrink its length.
            if (position + n > bufferLength) {
                bufferLength = position + n
            }
            pointer += n.toLong()
            if (pointer > fileLength) {
                fileLength = pointer
            }
        }
    }

    /**
     * Sets up all variables in anticipation for a write operation.
     */
    private fun beginWriteMode() {
        bufferLength = 0
        bufferStart = pointer
        readMode = false
    }

    /**
     * Flushes writes and changes to read mode.
     */
    @Throws(IOException::class)
    fun endWriteMode() {
        flushBuffer()
        readMode = true
    }

    /**
     * Fills up the buffer from the current pointer in the file
     */
    @Throws(IOException::class)
    private fun fillBuffer() {
        super.seek(pointer)
        bufferStart = pointer
        val n = super.read(buffer, 0, buffer.size)
        // At end of file the buffer becomes empty rather than taking -1 as its length.
        bufferLength = if (n >= 0) n else 0
    }

    override fun getFilePointer(): Long {
        return pointer
    }

    override fun length(): Long {
        return fileLength
    }

    /**
     * Clamps to 0..fileLength and moves only the logical pointer; the file is repositioned on the
     * next fill or flush.
     */
    override fun seek(pos: Long) {
        // past the end of file
        pointer = pos
        if (pos > fileLength) {
            pointer = fileLength
        }
        // before the beginning of file
        if (pointer < 0) {
            pointer = 0
        }
    }

    /**
     * Writes out the current buffer in case the mode is write.
     */
    @Throws(IOException::class)
    fun flushBuffer() {
        // nothing to do in read mode
        if (readMode) {
            return
        }

        // write the buffer to the file
        super.seek(bufferStart)
        super.write(buffer, 0, bufferLength)
        bufferLength = 0
    }

    /**
     * Truncates this file to a particular length.
     */
    @Throws(IOException::class)
    override fun setLength(newLength: Long) {
        flushBuffer()
        super.setLength(newLength)
        fileLength = newLength
        // Clamps pointer again in case the file shrank below it.
        seek(pointer)
    }

    /**
     * Writes any changes to the file, closes the file, and frees all memory.
     */
    @Throws(IOException::class)
    override fun close() {
        // Flushed first so pending writes reach the file before it closes.
        flushBuffer()
        super.close()
    }
}
