package app

import o.LocaleHelper
import java.util.Locale

/**
 * Locale the app runs in, for services that name a few languages by their own codes.
 */
object Locales {

    /** Locales that services name by a code of their own. */
    enum class Language(val key: String) {
        CS_CZ("cs_CZ"), KO_KR("ko_KR"), NB_NO("nb_NO")
    }

    /** The current locale if it is one of [Language], else `null`. */
    fun current(): Language? {
        val locale = LocaleHelper.getCurrentLocale()
        val key = locale.language + "_" + locale.country
        return Language.values().firstOrNull { it.key.equals(key, ignoreCase = true) }
    }

    /** Language code of the current locale, e.g. "en". */
    fun languageCode(): String = LocaleHelper.getCurrentLocale().language.lowercase(Locale.ROOT)
}
