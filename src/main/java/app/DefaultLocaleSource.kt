package app

import java.util.Locale

class DefaultLocaleSource : LocaleSource {

    /**
     * Builds a new single-locale list on every call, without caching.
     */
    override fun current(): AppLocaleList =
        AppLocaleList(
            listOf(AppLocale(JavaLocaleData(Locale.getDefault())))
        )

    override fun fromLanguageTag(lang: String): LocaleData {
        return JavaLocaleData(Locale.forLanguageTag(lang))
    }
}
