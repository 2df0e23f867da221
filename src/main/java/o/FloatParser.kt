package o

import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

/**
 * Reads numbers typed by the user: in the number format of a locale (its decimal separator and
 * grouping), or with '.' as the separator.
 */
object FloatParser {

    /** Locale of the app's number format. */
    fun getLocaleSettings(): Locale = LocaleSettings.locale()

    /**
     * Number in [text] (in the format of [locale]) that passes [check]; NaN when the text holds no
     * number or the number fails [check].
     */
    fun parse(text: String?, locale: Locale, check: (Double) -> Boolean): Double {
        val value = parseOrNull(text?.trim().orEmpty(), locale) ?: return Double.NaN
        return if (check(value)) value else Double.NaN
    }

    private fun parseOrNull(text: String, locale: Locale): Double? {
        if (text.isEmpty()) return null
        val pos = ParsePosition(0)
        val number = NumberFormat.getNumberInstance(locale).parse(text, pos)
        if (number != null && pos.index == text.length) return number.toDouble()
        return NumberParser.parseFloatOrNull(text)?.toDouble()
    }
}
