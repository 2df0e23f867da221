package app

import java.util.Locale

/**
 * [LanguageTagProvider] backed by a Java [Locale].
 */
class LocaleWrapper(val javaLocale: Locale) : LanguageTagProvider {

    /**
     * Delegates to Locale.toLanguageTag, which gives a BCP 47 tag such as "en-US".
     */
    override fun toLanguageTag(): String {
        return javaLocale.toLanguageTag()
    }

    /** The language tag of the locale, e.g. "en-US" (see [toLanguageTag]). */
    val tag: String
        get() = toLanguageTag()
}
