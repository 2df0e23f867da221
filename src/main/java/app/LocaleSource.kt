package app

import androidx.compose.ui.text.intl.LocaleList

/**
 * Source of the platform's locales for text: the locales in use and a locale read from a
 * language tag.
 */
interface LocaleSource {

    /** The locales in use, most preferred first. */
    fun current(): LocaleList

    /** The locale that the IETF language tag [lang] names. */
    fun fromLanguageTag(lang: String): java.util.Locale
}
