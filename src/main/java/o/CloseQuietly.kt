/*
 * Closes a Closeable or ZipFile and logs any Exception through app.Logger4 instead of throwing it;
 * the CloseQuietly object forwards nullable values and does nothing for null.
 */
package o

import java.io.Closeable
import java.util.zip.ZipFile

fun closeQuietly(closeable: Closeable) {
    try {
        closeable.close()
    } catch (e: Exception) {
        app.Logger4.e(e, "closeQuietly()")
    }
}

fun closeQuietly(file: ZipFile) {
    try {
        file.close()
    } catch (e: Exception) {
        app.Logger4.e(e, "closeQuietly()")
    }
}

/**
 * The same, for callers that close through an object; null is skipped.
 */
object CloseQuietly {

    @JvmStatic
    fun close(closeable: Closeable?) {
        if (closeable != null) {
            o.closeQuietly(closeable)
        }
    }

    /**
     * Alias of close, including on null.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) = close(closeable)
}
