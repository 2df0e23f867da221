package o

/**
 * Reads numbers, booleans and enum values written as text. A text that holds no such value gives
 * the default (0, false or the given one).
 */
object IntParser {

    /** Shared instance (for callers that reach the parser through an instance). */
    @JvmField
    val instance: IntParser = this

    @JvmField
    val parser: IntParser = this

    /** Whole number written in [text], [defValue] if it holds none. */
    @JvmStatic
    fun parseIntOrDefault(text: Any?, defValue: Int): Int {
        if (text is Number) {
            return text.toInt()
        }
        val value = text?.toString()?.trim() ?: return defValue
        return value.toIntOrNull() ?: value.toDoubleOrNull()?.toInt() ?: defValue
    }

    /** Whole number written in [text], 0 if it holds none. */
    @JvmStatic
    fun parseInt(text: Any?): Int = parseIntOrDefault(text, 0)

    @JvmStatic
    fun parse(text: Any?): Int = parseInt(text)

    @JvmStatic
    fun write(text: Any?): Int = parseInt(text)

    @JvmStatic
    fun write(text: Any?, defValue: Int): Int = parseIntOrDefault(text, defValue)

    /** Whole number written in [text], 0 if it holds none. */
    @JvmStatic
    fun parseLong(text: Any?): Long {
        if (text is Number) {
            return text.toLong()
        }
        val value = text?.toString()?.trim() ?: return 0L
        return value.toLongOrNull() ?: value.toDoubleOrNull()?.toLong() ?: 0L
    }

    /** Number written in [text], 0 if it holds none. */
    @JvmStatic
    fun parseDouble(text: Any?): Double {
        if (text is Number) {
            return text.toDouble()
        }
        return text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
    }

    @JvmStatic
    fun toDouble(text: Any?): Double = parseDouble(text)

    /** Number written in [text], 0 if it holds none. */
    @JvmStatic
    fun parseFloat(text: Any?): Float = parseDouble(text).toFloat()

    /** True if [text] holds a number. */
    @JvmStatic
    fun isValid(text: Any?): Boolean =
        text is Number || text?.toString()?.trim()?.toDoubleOrNull() != null

    /**
     * Boolean written in [text] ("true"/"false" in any case, or a number: not 0 is true),
     * [defValue] if it holds none.
     */
    @JvmStatic
    @JvmOverloads
    fun parseBoolean(text: Any?, defValue: Boolean = false): Boolean {
        if (text is Boolean) {
            return text
        }
        val value = text?.toString()?.trim() ?: return defValue
        return when {
            value.equals("true", true) -> true
            value.equals("false", true) -> false
            else -> value.toDoubleOrNull()?.let { it != 0.0 } ?: defValue
        }
    }

    @JvmStatic
    fun asBoolean(text: Any?): Boolean = parseBoolean(text, false)

    @JvmStatic
    fun isTrue(text: Any?): Boolean = parseBoolean(text, false)

    /** Constant of [type] named [name], [defValue] if there is none. */
    @JvmStatic
    fun <T : Enum<T>> parseEnum(type: Class<T>, name: String?, defValue: T): T {
        if (name == null) {
            return defValue
        }
        return type.enumConstants?.firstOrNull { it.name == name } ?: defValue
    }
}
