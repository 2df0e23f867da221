package o

import java.io.File
import java.io.IOException
import app.Logger4

/**
 * Reader that helps to access SRTM HGT files. File could be easily binary read according to offset.
 */
class HgtFileReader(file: File) {

    private val file: File = file

    // size of the file when it was read, to tell it from a file put in its place later
    private val length: Long = file.length()

    private var buffer: ObjectReader? = null

    private var randomAccess: BufferedRandomAccessFile? = null

    init {
        val l = LogCategory.default
        if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(l, null), "DtmDataReader($file), length: ${file.length()}, inMemory: ${file.length() < MAX_BUFFERED_SIZE}")
        }

        // Files under 25 MB are loaded fully into memory; larger ones are read through a random
        // access file with a 100 KB buffer.
        if (file.length() < MAX_BUFFERED_SIZE) {
            val buffered = FileUtils2.instance.read(file)
            this.buffer = ObjectReader(buffered)
            randomAccess = null
        } else {
            buffer = null
            randomAccess = BufferedRandomAccessFile(file, "r", 100 * 1024)
        }
    }

    /**
     * Tell if given file represent the same object as internal file.
     */
    fun isSameFile(other: File?): Boolean {
        // The length is compared too, so a same-path file that was replaced with a different size
        // is not treated as the same file.
        return other != null && other == file && other.length() == length
    }

    /**
     * Read value at given offset.
     */
    @Throws(IOException::class)
    fun read(offset: Int): Double {
        return if (buffer != null) {
            buffer!!.seek(offset)
            // The offset is in bytes; each sample is one 16-bit short.
            buffer!!.readShort().toDouble()
        } else {
            randomAccess?.let {
                it.seek(offset.toLong())
                it.readShort().toDouble()
            } ?: throw IOException("No reader defined")
        }
    }

    /**
     * Close current reader.
     */
    fun close() {
        buffer = null

        randomAccess?.let {
            CloseQuietly.close(it)
        }
    }

    companion object {

        /**
         * Max file size for fully buffered (in memory) reading, 25MB.
         */
        const val MAX_BUFFERED_SIZE = (25 * 1024 * 1024).toLong()
    }
}
