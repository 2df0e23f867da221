/*
 * Supplies locales from the JVM default: current() wraps the one default locale as a single-entry
 * Compose list, and tags parse via Locale.forLanguageTag.
 */
package app

import androidx.compose.ui.text.intl.LocaleList
import java.util.Locale
import androidx.compose.ui.text.intl.Locale as TextLocale

class DefaultLocaleSource : LocaleSource {

    override fun current(): LocaleList =
        LocaleList(
            listOf(TextLocale(Locale.getDefault().toLanguageTag()))
        )

    override fun fromLanguageTag(lang: String): Locale {
        return Locale.forLanguageTag(lang)
    }
}
