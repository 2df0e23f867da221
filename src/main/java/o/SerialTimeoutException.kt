/*
 * Holds a log tag formatted once by Logger.formatTag during object initialization.
 */
package o

object SerialTimeoutException {
    private val tag: String

    init {
        val s = Logger.formatTag("BatteryChrgTracker")
        tag = s
    }

    fun tag(): String {
        return tag
    }
}
