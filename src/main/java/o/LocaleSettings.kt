package o

import android.os.Build
import java.util.Locale
import java.util.MissingResourceException

/**
 * Locale the application's texts and numbers are shown in.
 */
object LocaleSettings {

    /**
     * Current locale, from the configuration of the application's resources.
     */
    @JvmStatic
    /** Same as [locale]. */
    fun getLocale(): Locale = locale()

    /** Language code of the [locale], such as "en". */
    fun getLanguage(): String = locale().language

    fun locale(): Locale {
        val config = AppContext.get().resources.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            @Suppress("DEPRECATION")
            config.locale
        } ?: Locale.getDefault()
    }

    /**
     * Three-letter (ISO 3166 alpha-3) code of the country of [locale], empty if it has none.
     */
    @JvmStatic
    fun countryOf(locale: Locale): String {
        return try {
            locale.isO3Country
        } catch (e: MissingResourceException) {
            ""
        }
    }

    /**
     * The app follows the device's language: the language setting ("KEY_S_APP_LANGUAGE") holds
     * "default" or a value of no language.
     */
    fun useDefaultLocale(): Boolean {
        val option = LanguageOptions.find(PrefsRegistry.appLanguage.resolveValue())
        return option == null || option == LanguageOptions.LanguageOption.DEFAULT
    }

    /** Locale of the language the language setting holds (see [useDefaultLocale]). */
    fun customLocale(): Locale = Locale(PrefsRegistry.appLanguage.resolveValue())
}
