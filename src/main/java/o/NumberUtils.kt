package o

/**
 * Checks of numeric values.
 */
object NumberUtils {

    /** Whole number of [value] (a number or its text), 0 if it is none (see [NumberParser.parseInt]). */
    @JvmStatic
    fun toInt(value: Any?): Int = NumberParser.parseInt(value)

    /** Same as [toInt]. */
    @JvmStatic
    fun parseInt(value: Any?): Int = NumberParser.parseInt(value)

    /** A usable number: neither NaN nor infinite. */
    @JvmStatic
    fun isValid(value: Double): Boolean = !value.isNaN() && !value.isInfinite()

    /** A usable number that may be missing: not null, neither NaN nor infinite. */
    @JvmStatic
    fun isValid(value: Double?): Boolean = value != null && isValid(value)

    @JvmStatic
    fun isValid(value: Float): Boolean = !value.isNaN() && !value.isInfinite()

    /** Same as [isValid]. */
    @JvmStatic
    fun check(value: Double): Boolean = isValid(value)

    /** A usable web address: an http or https URL with a host. */
    @JvmStatic
    fun isValid(url: String?): Boolean {
        if (url.isNullOrBlank()) {
            return false
        }
        return try {
            val uri = java.net.URI(url.trim())
            (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) && !uri.host.isNullOrBlank()
        } catch (e: Exception) {
            false
        }
    }
}
