@file:JvmName("LocaleUtils")

package common
import o.StringUtils

import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.Locale

// Utils for Locale

private val cache = HashMap<String, Char>()

/**
 * Gives language plus "_country" when a country is set, e.g. "en_US", otherwise only the language,
 * e.g. "en".
 */
fun localeKey(locale: Locale): String {
    val c = if (!StringUtils.isEmpty(locale.country)) {
        "_" + locale.country
    } else {
        ""
    }
    return locale.language + c
}

/**
 * Wrapper for fast and short call of decimalSeparator
 * @param locale locale for which separator is needed
 * @return decimal separator char
 */
fun decimalSeparator(
    locale: Locale
): Char {
    // try to return from cache, if not there calculate the value
    val key = localeKey(locale)
    // Computed once per key, then reused by later calls with that key.
    return cache.getOrPut(key) {
        DecimalFormatSymbols(locale).decimalSeparator
    }
}
