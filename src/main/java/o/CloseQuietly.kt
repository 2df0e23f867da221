package o

import java.io.Closeable
import java.util.zip.ZipFile

/**
 * Exceptions from close() are logged, never rethrown.
 */
fun closeQuietly(closeable: Closeable) {
    try {
        closeable.close()
    } catch (e: Exception) {
        logException(e, "closeQuietly()")
    }
}

/**
 * Behaves the same, for ZipFile.
 */
fun closeQuietly(file: ZipFile) {
    try {
        file.close()
    } catch (e: Exception) {
        logException(e, "closeQuietly()")
    }
}
