package o

/**
 * Splitting of texts into parts.
 */
object StringSplitter {

    /** Parts of [text] between the [separator]s, empty parts kept. */
    @JvmStatic
    fun split(text: String, separator: String): List<String> = StringUtils.split(text, separator)

    /**
     * Parts of [text] separated by [separator]; empty parts are kept, so each part keeps its
     * position (fields of a line).
     */
    @JvmStatic
    fun split(text: String, separator: Char): List<String> = text.split(separator)
}
