package app

import android.util.Patterns
import java.net.URLDecoder
import java.util.regex.Matcher

/**
 * Web addresses in a text.
 */
object UrlExtractor {

    fun findUrls(text: String): List<String> {
        val res = ArrayList<String>()
        val m = Patterns.WEB_URL.matcher(text)
        while (m.find()) {
            res.add(m.group())
        }
        return res
    }
}

/**
 * Splitting of texts.
 */
object Tokenizer {

    fun split(text: String, separator: String): List<String> =
            text.split(separator).map { it.trim() }.filter { it.isNotEmpty() }
}

/** The address in a link's query text: decoded, '+' as spaces, trimmed. */
fun String.parseAddressFromString(): String = decode().trim()

/** URL-decoded text; the text itself when it can't be decoded. */
fun String.decode(): String = try {
    URLDecoder.decode(this, "UTF-8")
} catch (e: Exception) {
    this
}

/** `true` when [text] holds anything but whitespace. */
fun hasText(text: String?): Boolean = !text.isNullOrBlank()

/** Runs [action] on the first match of [regexPattern] in [text]; `true` if it matched. */
fun matchAndHandle(text: String, regexPattern: String, caseSensitive: Boolean, action: (Matcher) -> Unit): Boolean {
    val p = if (caseSensitive) java.util.regex.Pattern.compile(regexPattern)
            else java.util.regex.Pattern.compile(regexPattern, java.util.regex.Pattern.CASE_INSENSITIVE)
    val m = p.matcher(text)
    if (!m.find()) return false
    action(m)
    return true
}

/**
 * Safe number parsing.
 */
object ParseUtils {

    fun toDoubleSafe(text: String?): Double = text?.trim()?.toDoubleOrNull() ?: 0.0
}
