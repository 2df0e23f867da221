package o

/**
 * Splitting of texts into parts.
 */
object StringSplitter {

    /** Parts of [text] between the [separator]s, empty parts kept. */
    @JvmStatic
    fun split(text: String, separator: String): List<String> = StringUtils.split(text, separator)
}
