package o

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

/**
 * The `CountingInputStream` [FilterInputStream] can count all bytes read from given input stream.
 *
 * @param  input
 *     raw input stream which we want check on.
 */
open class CountingInputStream(input: InputStream) : FilterInputStream(input) {

    /** Number of bytes read so far. */
    private var count: Long = 0L

    /** Value of [count] stored by [mark], -1 if no mark is set. */
    private var markedCount: Long = -1L

    @Throws(IOException::class)
    override fun read(): Int {
        val result = `in`.read()
        // End of stream (-1) is not added to the count.
        if (result != -1) {
            count++
        }
        return result
    }

    @Throws(IOException::class)
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val result = `in`.read(b, off, len)
        if (result != -1) {
            count += result.toLong()
        }
        return result
    }

    @Throws(IOException::class)
    override fun skip(n: Long): Long {
        val result = `in`.skip(n)
        // Adds only the bytes actually skipped, which may be fewer than n.
        count += result
        return result
    }

    @Synchronized
    override fun mark(readlimit: Int) {
        `in`.mark(readlimit)
        // The count is saved so that reset rewinds it together with the stream.
        markedCount = count
    }

    @Synchronized
    @Throws(IOException::class)
    override fun reset() {
        // Checked before the wrapped reset, so count stays unchanged when the stream cannot
        // rewind.
        if (!`in`.markSupported()) {
            throw IOException("Mark not supported")
        }
        if (markedCount == -1L) {
            throw IOException("Mark not set")
        }

        `in`.reset()
        count = markedCount
    }
}
