package o

import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Symbols used to write numbers in a locale.
 */
object NumberSymbols {

    /**
     * Decimal separator of [locale], e.g. '.' or ','.
     */
    @JvmStatic
    fun decimalSeparator(locale: Locale): Char {
        return DecimalFormatSymbols.getInstance(locale).decimalSeparator
    }
}
