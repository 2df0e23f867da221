package common

import java.net.HttpURLConnection
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import app.Logger4

/**
 * Method that will close `HttpURLConnection` and will
 * not throw exception.
 *
 * @param conn connection
 */
fun closeQuietly(conn: HttpURLConnection) {
    // Any exception from disconnect is logged at ERROR level when enabled and then swallowed.
    try {
        conn.disconnect()
    } catch (e: Exception) {
        var logw = LogCategory.default
        if (logw.minPriority.priority <= LogLevel.ERROR.priority) {
            var logm = Logger4
            var logd = LogFormatter.format(logw, null)
            logm.e(e, logd, "closeQuietly()")
        }
    }

}

/**
 * Method that will close source quietly.
 *
 * @param `is` source to close
 */
fun closeQuietly(`is`: java.io.Closeable) {
    // Close failures are swallowed after optional logging, so callers never see an exception here.
    try {
        `is`.close()
    } catch (e: Exception) {
        var logw = LogCategory.default
        if (logw.minPriority.priority <= LogLevel.ERROR.priority) {
            var logm = Logger4
            var logd = LogFormatter.format(logw, null)
            logm.e(e, logd, "closeQuietly()")
        }
    }

}
