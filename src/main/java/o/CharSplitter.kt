package o

/**
 * Splits lines of text at one separator character, keeping empty fields.
 */
class CharSplitter(private val separator: Char) {

    /**
     * Fields of [line], `null` for a null line.
     */
    fun split(line: String?): Array<String>? = line?.split(separator)?.toTypedArray()
}
