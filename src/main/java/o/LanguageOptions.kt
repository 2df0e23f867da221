package o

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.dradenia.locus.core.R
import java.util.Locale

/**
 * Languages the app can be shown in, as the language setting ("KEY_S_APP_LANGUAGE") stores them:
 * "default" follows the device's language, any other value is a language code.
 */
object LanguageOptions {

    /**
     * One language of the language setting.
     *
     * @param value value stored by the setting
     * @param icon country whose flag stands for the language, empty for none
     * @param progress share of the app's texts translated, in percent; 0 when the app ships no
     * figure for it (then no badge is shown)
     */
    enum class LanguageOption(val value: String, val icon: String, val progress: Int = 0) {
        DEFAULT("default", ""),
        EN("en", "GB"),
        DE("de", "DE"),
        IT("it", "IT"),
        PL("pl", "PL");

        /**
         * Name shown in the list, "Name (English name)" as the list splits it; the device's
         * language for [DEFAULT].
         */
        val code: String
            get() {
                val locale = if (this == DEFAULT) systemLocale() else Locale(value)
                val own = locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
                val english = locale.getDisplayLanguage(Locale.ENGLISH)
                return if (own == english) own else "$own ($english)"
            }

        /**
         * The app has its texts in this language: the device's language and English (the texts
         * the app is written in) always, any other one when its texts differ from the English
         * ones.
         */
        val isAvailable: Boolean
            get() = this == DEFAULT || this == EN || hasTexts(Locale(value))
    }

    /** The option stored as [value], `null` if none is. */
    fun find(value: String?): LanguageOption? = LanguageOption.values().firstOrNull { it.value == value }

    /**
     * Shows the app's texts in the language stored as [value] from now on ("default" or an
     * unknown value: the device's language).
     */
    fun applyLanguage(value: String?) {
        val option = find(value)
        val locale = if (option == null || option == LanguageOption.DEFAULT) systemLocale() else Locale(option.value)
        Locale.setDefault(locale)
        val res = AppContext.get().resources
        val conf = Configuration(res.configuration)
        conf.setLocale(locale)
        @Suppress("DEPRECATION")
        res.updateConfiguration(conf, res.displayMetrics)
    }

    /** Language of the device. */
    private fun systemLocale(): Locale {
        val conf = Resources.getSystem().configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) conf.locales[0] else {
            @Suppress("DEPRECATION")
            conf.locale
        }
    }

    /** The app's texts in [locale] are not the English ones. */
    private fun hasTexts(locale: Locale): Boolean {
        val ctx = AppContext.get()
        val english = Configuration(ctx.resources.configuration).apply { setLocale(Locale.ENGLISH) }
        val other = Configuration(ctx.resources.configuration).apply { setLocale(locale) }
        return ctx.createConfigurationContext(other).getString(R.string.pref_language) !=
                ctx.createConfigurationContext(english).getString(R.string.pref_language)
    }
}
