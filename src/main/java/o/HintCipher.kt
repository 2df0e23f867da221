package o

/**
 * Conversion of a geocache hint between its readable and its coded form: the letters A-Z and a-z
 * turned by 13 places (ROT13, its own inverse), text in square brackets left as it is.
 */
object HintCipher {

    fun encrypt(text: String?): CharSequence {
        if (text == null) return ""
        val sb = StringBuilder(text.length)
        var inBrackets = false
        for (c in text) {
            when {
                c == '[' -> { inBrackets = true; sb.append(c) }
                c == ']' -> { inBrackets = false; sb.append(c) }
                inBrackets -> sb.append(c)
                c in 'a'..'z' -> sb.append('a' + (c - 'a' + 13) % 26)
                c in 'A'..'Z' -> sb.append('A' + (c - 'A' + 13) % 26)
                else -> sb.append(c)
            }
        }
        return sb
    }
}
