package o

import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/**
 * A sink which relays to another instance and calls [onException] if an [IOException] is thrown.
 * Once an exception is thrown, later writes are skipped.
 */
internal class FaultHidingSink(
    delegate: Sink,
    private val onException: (IOException) -> Unit,
) : ForwardingSink(delegate) {
    private var hasErrors = false

    override fun write(source: Buffer, byteCount: Long) {
        if (hasErrors) {
            // After a failure, later writes return without reaching the delegate and without
            // calling onException again.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            // The flag is set before the callback, so writes made from inside onException are
            // already dropped.
            hasErrors = true
            onException(e)
        }
    }

    /**
     * Unlike read, flush and close always reach the delegate, even after an earlier failure.
     */
    override fun flush() {
        try {
            super.flush()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }

    override fun close() {
        try {
            super.close()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }
}
