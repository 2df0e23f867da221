package o

import java.util.Locale

/**
 * Language the application runs in (the process default, which follows the app's language).
 */
object LanguageSettings {

    /** Languages the app tells apart; any other is [OTHER]. */
    enum class Language(val code: String) {
        DE("de"),
        EN("en"),
        IT_IT("it"),
        PL_PL("pl"),
        OTHER("")
    }

    /** Language of the app now. */
    fun currentLanguage(): Language {
        val code = languageCode()
        return Language.values().firstOrNull { it.code.isNotEmpty() && it.code == code } ?: Language.OTHER
    }

    /** Code of the app's language, e.g. "en" (see [LocaleHelper.languageCode]). */
    fun languageCode(): String = LocaleHelper.languageCode().lowercase(Locale.ROOT)
}
