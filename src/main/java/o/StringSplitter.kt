package o

import java.util.StringTokenizer

/**
 * Splits text into parts.
 */
object StringSplitter {

    /**
     * Parts of [text] separated by any of the characters of [delimiters]; empty parts are skipped.
     */
    @JvmStatic
    fun split(text: String, delimiters: String): List<String> {
        val result = ArrayList<String>()
        val tokenizer = StringTokenizer(text, delimiters)
        while (tokenizer.hasMoreTokens()) {
            result.add(tokenizer.nextToken())
        }
        return result
    }

    /**
     * Parts of [text] separated by [separator]; empty parts are kept, so each part keeps its
     * position (fields of a line).
     */
    @JvmStatic
    fun split(text: String, separator: Char): List<String> {
        return text.split(separator)
    }
}
