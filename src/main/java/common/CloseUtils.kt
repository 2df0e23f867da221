package common

import java.net.HttpURLConnection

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
        var logw = Logger.current()
        if (logw.level().priority() <= LogLevel.ERROR.priority()) {
            var logm = LogWriter

            var logd = LogFormatter.createTag(logw, null)
            logm.error(e, logd, "closeQuietly()")
        }
    }

}

/**
 * Method that will close source quietly.
 *
 * @param `is` source to close
 */
fun closeQuietly(`is`: StreamSource) {
    // Close failures are swallowed after optional logging, so callers never see an exception here.
    try {
        `is`.close()
    } catch (e: Exception) {
        var logw = Logger.current()
        if (logw.level().priority() <= LogLevel.ERROR.priority()) {
            var logm = LogWriter

            var logd = LogFormatter.createTag(logw, null)
            logm.error(e, logd, "closeQuietly()")
        }
    }

}
