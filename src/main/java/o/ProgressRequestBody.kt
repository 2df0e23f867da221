package o

import java.io.IOException

// Wraps a request body and reports how many bytes have been written so far.
class ProgressRequestBody(
    private val delegate: bBK,
    listener: ProgressListener
) : bBK() {

    interface ProgressListener {
        fun onProgress(bytesWritten: Long, contentLength: Long)
    }

    val listener: ProgressListener
    private var counter: ByteCounter? = null

    override fun read(): bBG? {
        return delegate.read()
    }

    /**
     * Returns -1 if the delegate throws IOException, so onProgress can receive -1 as
     * contentLength.
     */
    override fun RemoteActionCompatParcelizer(): Long {
        try {
            return delegate.RemoteActionCompatParcelizer()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return -1
    }

    override fun IconCompatParcelizer(sink: bDr) {
        // A new counter per write restarts bytesWritten at 0.
        counter = ByteCounter(sink)
        val bufferedSink = bDG.`MediaBrowserCompat$CustomActionResultReceiver`(counter!!)
        delegate.IconCompatParcelizer(bufferedSink)
        // The flush pushes any bytes still held through the counter, so they are reported.
        bufferedSink.flush()
    }

    internal inner class ByteCounter(delegate: bDX) : bDy(delegate) {
        private var bytesWritten: Long = 0

        override fun read(source: bDq, byteCount: Long) {
            super.read(source, byteCount)
            bytesWritten += byteCount
            // Content length is re-read on every chunk.
            listener.onProgress(bytesWritten, this@ProgressRequestBody.RemoteActionCompatParcelizer())
        }
    }

    init {
        this.listener = listener
    }
}
