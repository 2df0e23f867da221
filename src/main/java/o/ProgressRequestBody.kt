/*
 * Counts bytes as a request body is written, and after each chunk reaches the real sink it passes
 * the running total and the body length to the listener.
 */
package o

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

// Wraps a request body and reports how many bytes have been written so far.
class ProgressRequestBody(
    private val delegate: RequestBody,
    listener: ProgressListener
) : RequestBody() {

    interface ProgressListener {
        fun onProgress(bytesWritten: Long, contentLength: Long)
    }

    val listener: ProgressListener
    private var counter: ByteCounter? = null

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        try {
            return delegate.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // -1 is the OkHttp value for an unknown length, so a failing delegate reads as unknown.
        return -1
    }

    override fun writeTo(sink: BufferedSink) {
        // A new counter for each write starts again at zero, so a repeated write reports progress
        // from the start.
        counter = ByteCounter(sink)
        val bufferedSink = counter!!.buffer()
        delegate.writeTo(bufferedSink)
        // Flushing pushes buffered bytes through the counter, so the last chunk is reported before
        // writeTo returns.
        bufferedSink.flush()
    }

    internal inner class ByteCounter(delegate: Sink) : ForwardingSink(delegate) {
        private var bytesWritten: Long = 0

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            // The length is asked for again on every chunk; when it is unknown, the listener gets
            // -1 as the total.
            listener.onProgress(bytesWritten, this@ProgressRequestBody.contentLength())
        }
    }

    init {
        this.listener = listener
    }
}
