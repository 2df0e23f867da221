package o

/**
 * Checks of user input.
 */
object DoubleChecks {

    private val hostLabel = Regex("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")

    private val ipv4 = Regex("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}")

    /**
     * Check that [value] is neither NaN nor infinite.
     */
    fun isFinite(value: Double): Boolean = value.isFinite()

    /**
     * Check if [host] is a host name or an IPv4 address, as a network address can use it.
     */
    fun isValidHost(host: String?): Boolean {
        val h = host?.trim() ?: return false
        if (h.isEmpty() || h.length > 253) return false
        if (ipv4.matches(h)) return true
        return h.split('.').all { hostLabel.matches(it) }
    }
}
