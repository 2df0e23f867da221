package core

import java.io.InputStream

/**
 * Wrapper of an input stream that reports a large number of available bytes until the end of
 * the wrapped stream is reached, and none after that.
 */
internal class EofAwareInputStream(private val delegate: InputStream) : InputStream() {
    /**
     * 1 shl 30 = 1,073,741,824 is reported by available() until the wrapped stream returns -1.
     */
    private var remaining = 1 shl 30

    override fun read(): Int {
        return track(delegate.read())
    }

    override fun read(b: ByteArray): Int {
        return track(delegate.read(b))
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        return track(delegate.read(b, off, len))
    }

    /**
     * Skips are not tracked, so skipping to the end leaves remaining unchanged.
     */
    override fun skip(n: Long): Long {
        return delegate.skip(n)
    }

    override fun available(): Int {
        return remaining
    }

    override fun close() {
        delegate.close()
    }

    /**
     * Only -1 marks the end. A read of 0 bytes keeps the large count.
     */
    private fun track(i: Int): Int {
        if (i == -1) {
            remaining = 0
        }
        return i
    }
}
