package o

object SerialTimeoutException {
    private val tag: String

    /**
     * Tag is built once when the object is first used.
     */
    init {
        val s = LogTag.write("BatteryChrgTracker")
        tag = s
    }

    fun tag(): String {
        return tag
    }
}
