/*
 * Converts the platform's default locale list into a Compose locale list and caches the result
 * until the default list object changes. Parsing language tags goes to java.util.Locale.
 */
package app

import android.os.LocaleList

import java.util.Locale
import androidx.compose.ui.text.intl.Locale as AppLocale
import androidx.compose.ui.text.intl.LocaleList as AppLocaleList

class LocaleListSource : LocaleSource {

    override fun fromLanguageTag(lang: String): Locale {
        return Locale.forLanguageTag(lang)
    }

    /**
     * Lock for thread safety of [cachedList].
     */
    private val lock = Any()

    /**
     * Cached locales corresponding to [cachedLocaleList].
     */
    private var cachedList: AppLocaleList? = null

    /**
     * Cached list of locale backing [cachedList].
     */
    private var cachedLocaleList: LocaleList? = null

    override fun current(): AppLocaleList {
        val locales = LocaleList.getDefault()
        return synchronized(lock) {
            val cached = cachedList
            // The check uses identity (!==), so an equal but newly created default list still
            // triggers a rebuild. The lock keeps the two cache fields consistent with each other.
            if (cached == null || locales !== cachedLocaleList) {
                val dictionaries = ArrayList<AppLocale>(locales.size())
                for (index in 0 until locales.size()) {
                    dictionaries.add(AppLocale(locales[index].toLanguageTag()))
                }
                val newList = AppLocaleList(dictionaries)
                // Both fields are written inside the lock, so a reader never pairs a new platform
                // list with a stale conversion.
                cachedLocaleList = locales
                cachedList = newList
                newList
            } else {
                cached
            }
        }
    }
}
