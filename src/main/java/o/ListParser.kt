package o

/** Splits lines of the config files into their fields. */
object ListParser {

    /** Fields of [text] between the [separator]s, empty ones included. */
    @JvmStatic
    fun split(text: String, separator: String): List<String> = text.split(separator)
}
