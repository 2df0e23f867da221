package o

import java.io.Closeable

/**
 * Closing of streams, cursors and files where a failure to close is only logged.
 */
object IoUtils {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            o.closeQuietly(closeable)
        }
    }

    @JvmStatic
    fun close(closeable: Closeable?) = IoUtils.closeQuietly(closeable)
}
