package o

/**
 * Values entered on the settings screens.
 */
object ValueParser {

    /** Whole number of [value] (a number or its text), `null` if it is none. */
    @JvmStatic
    fun parse(value: Any?): Int? = when (value) {
        is Number -> value.toInt()
        null -> null
        else -> value.toString().trim().toIntOrNull()
    }

    /** Whole number of [text], 0 if it is none. */
    @JvmStatic
    fun parseInt(text: String?): Int = parse(text) ?: 0

    /** `true` if [text] is "true" (in any case). */
    @JvmStatic
    fun parseBoolean(text: String?): Boolean = text?.trim().toBoolean()
}
