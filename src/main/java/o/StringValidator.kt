package o

/**
 * Checks of text values.
 */
object StringValidator {

    /**
     * `true` if [text] is not null and holds more than white space.
     */
    @JvmStatic
    fun isValid(text: String?): Boolean = text != null && text.trim().isNotEmpty()
}
