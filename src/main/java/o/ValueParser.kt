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
}
