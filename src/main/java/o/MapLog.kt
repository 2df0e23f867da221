package o

import app.Logger4

/**
 * Log of the map and its items: each message under a tag (the map's part), through [Logger4].
 */
object MapLog {

    private const val TAG = "Map"

    @JvmStatic
    fun verbose(msg: String) = Logger4.v(TAG, msg)

    @JvmStatic
    fun verbose(tag: String, msg: String) = Logger4.v(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) = Logger4.d(tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String) = Logger4.i(tag, msg)

    @JvmStatic
    fun warn(msg: String) = Logger4.w(TAG, msg)

    @JvmStatic
    fun warn(tag: String, msg: String) = Logger4.w(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = Logger4.e(null, tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String, throwable: Throwable?) = Logger4.e(throwable, tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = Logger4.d(tag, msg)

    @JvmStatic
    fun logWarning(tag: String, msg: String) = Logger4.w(tag, msg)

    @JvmStatic
    fun logError(tag: String, msg: String) = Logger4.e(null, tag, msg)

    @JvmStatic
    fun logError(tag: String, msg: String, throwable: Throwable?) = Logger4.e(throwable, tag, msg)

    @JvmStatic
    fun logException(throwable: Throwable?, msg: String) = Logger4.e(throwable, TAG, msg)

    @JvmStatic
    fun logError(throwable: Throwable?, msg: String) = Logger4.e(throwable, TAG, msg)
}
