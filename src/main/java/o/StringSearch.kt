package o

/**
 * Searching in texts.
 */
object StringSearch {

    /** Whether [text] holds [part]; a null text holds nothing. */
    @JvmStatic
    fun contains(text: String?, part: String): Boolean = text != null && text.contains(part)
}
