/*
 * Helpers that read a whole stream into bytes or a string, copy one stream into another and pipe
 * data through buffered adapters. Both copy loops move 256 KiB chunks and report progress,
 * cancellation and completion to an optional ReadListener. readBytes puts a LimitedListener around
 * the caller's listener, and that listener works from the running totals sent through a
 * ListeningOutputStream. The read helpers close the input stream. copy, copyTo and pipe close
 * neither stream.
 */
package o

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Arrays

object StreamUtils {

    /**
     * Copies the whole stream into memory with no listener, then decodes it. The stream is closed
     * even when reading fails.
     */
    fun readString(stream: InputStream, charset: Charset = StandardCharsets.UTF_8): String {
        try {
            val baos = ByteArrayOutputStream()
            copy(stream, baos, null)
            return String(baos.toByteArray(), charset)
        } finally {
            CloseQuietly.close(stream)
        }
    }

    /**
     * With limit > 0 the copy is cancelled once the running total exceeds limit. This is checked
     * after each 256 KiB chunk, so up to one chunk more may be read. The result holds at most
     * limit bytes; for example, limit 1000 and a 5000-byte stream gives the first 1000 bytes,
     * and a 50-byte stream its 50 bytes.
     */
    @JvmOverloads
    @Throws(IOException::class)
    fun readBytes(stream: InputStream, listener: ReadListener? = null, limit: Int = 0): ByteArray {
        try {
            val newListener = if (limit > 0) LimitedListener(listener, limit) else listener
            val baos = ByteArrayOutputStream()
            copy(stream, baos, newListener)
            val data = baos.toByteArray()
            // The extra chunk read before the limit takes effect is cut off here. An empty result
            // is returned as it is.
            return if (limit > 0 && data.isNotEmpty()) {
                Arrays.copyOfRange(data, 0, minOf(limit, data.size))
            } else {
                // With no limit, every byte read is returned.
                baos.toByteArray()
            }
        } finally {
            CloseQuietly.close(stream)
        }
    }

    /**
     * Reads everything with no listener and no limit, and closes the stream.
     */
    fun readAll(stream: InputStream): ByteArray {
        return readBytes(stream)
    }

    fun copy(stream: InputStream, output: OutputStream, listener: ReadListener? = null): Long {
        // Wrapping the output makes each chunk write report its size and the running count to the
        // listener.
        val out = if (listener != null) ListeningOutputStream(output, listener) else output
        var totalSize: Long = 0
        val bufferSize = 1024 * 256
        val buffer = ByteArray(bufferSize)
        var len: Int
        var isCanceled = false
        while (true) {
            len = stream.read(buffer)
            if (len == -1) {
                break
            }
            out.write(buffer, 0, len)
            totalSize += len

            // Cancellation is checked only after a chunk is written, so the chunk that leads to a
            // cancel is already in the output.
            if (listener != null && listener.isCancelled()) {
                isCanceled = true
                break
            }
        }

        // A cancelled copy is not flushed.
        if (!isCanceled) {
            out.flush()
        }

        // confirm this is DONE
        listener?.onFinished(isCanceled)

        // The total includes the last chunk written before a cancel.
        return totalSize
    }

    /**
     * Copies without a listener and leaves both streams open.
     */
    fun copyTo(stream: InputStream, output: OutputStream): Long {
        return copy(stream, output)
    }

    fun pipe(stream: InputStream,
             output: OutputStream,
             listener: ReadListener? = null): Long {

        val source = StreamAdapters.bufferSource(StreamAdapters.sourceOf(stream))
        val sink = StreamAdapters.bufferSink(
            StreamAdapters.sinkOf(
                output))
        val sinkBuffer = DataBuffer()

        var totalBytesRead: Long = 0
        val bufferSize = 1024 * 256

        while (true) {
            // Unlike copy, cancellation is checked before each read, so no data is read after a
            // cancel.
            if (listener?.isCancelled() != true) {
                val readCount = source.readInto(sinkBuffer, bufferSize.toLong())
                if (readCount == -1L) {
                    break
                }
                sink.writeFrom(sinkBuffer, readCount)
                // The total passed here does not yet include this chunk: with chunks of 100 and 50
                // bytes, the calls are (100, 0) and then (50, 100).
                listener?.onProgress(readCount.toInt(), totalBytesRead)
                totalBytesRead += readCount
            } else {
                break
            }
        }
        // The sink is flushed even after a cancel, unlike in copy.
        sink.flush()
        val isCanceled = listener?.isCancelled() ?: false
        // confirm this is DONE
        listener?.onFinished(isCanceled)
        return totalBytesRead
    }

    private class ListeningOutputStream(
        out: OutputStream,
        private val listener: ReadListener
    ) : CountingOutputStream(out) {

        @Throws(IOException::class)
        override fun write(b: ByteArray, off: Int, len: Int) {
            super.write(b, off, len)
            // Progress is reported for each call of this write overload, after the data has been
            // written.
            listener.onProgress(len, count)
        }
    }

    /**
     * Reports a cancel once the last total it was given is above the limit, or when the wrapped
     * listener cancels. Progress and completion are passed on to the wrapped listener.
     */
    private class LimitedListener(
        private val wrapped: ReadListener?,
        private val limit: Int
    ) : ReadListener() {

        private var lastTotal: Long = 0

        override fun isCancelled(): Boolean {
            // The test is strict, so a total equal to the limit does not cancel.
            return wrapped?.isCancelled() == true || lastTotal > limit
        }

        override fun onProgress(size: Int, total: Long) {
            lastTotal = total
            wrapped?.onProgress(size, total)
        }

        override fun onFinished(isCancelled: Boolean) {
            wrapped?.onFinished(isCancelled)
        }
    }

    /** This object, as Java callers reach it. */
    @JvmField
    val instance: StreamUtils = this

    /** Closes [closeable], ignoring a failure. */
    @JvmStatic
    fun closeQuietly(closeable: java.io.Closeable?) {
        // Only an Exception is caught, so an Error thrown by close still propagates.
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}
