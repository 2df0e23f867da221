package o

import java.util.Locale

/**
 * Text keys of locales as they are stored in the settings: language, then "_" and the country when
 * the locale has one ("en_US", "de").
 */
object LocaleKeys {

    fun keyOf(locale: Locale): String {
        return if (locale.country.isNullOrEmpty()) locale.language
        else locale.language + "_" + locale.country
    }
}
