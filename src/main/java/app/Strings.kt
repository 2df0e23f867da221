package app

import o.ResourceUtils

/**
 * Texts from the app's resources.
 */
object Strings {

    fun getString(resId: Int): String = ResourceUtils.getString(resId)

    @JvmStatic
    fun get(resId: Int): String = getString(resId)

    /** The string [resId] in the language of [locale]. */
    fun get(resId: Int, locale: java.util.Locale): String {
        val conf = android.content.res.Configuration(o.AppContext.get().resources.configuration)
        conf.setLocale(locale)
        return o.AppContext.get().createConfigurationContext(conf).getString(resId)
    }

    /** The string [resId] formatted with [args]. */
    fun format(resId: Int, vararg args: Any?): String = ResourceUtils.getString(resId, *args)

    /**
     * Key of the translation of the app's texts into the language of [languageTag] (e.g. "de"
     * for "de-AT"), `null` for English, the language the texts are written in.
     */
    @JvmStatic
    fun getTranslationKey(languageTag: String?): String? {
        val language = languageTag?.substringBefore('-')?.substringBefore('_')?.lowercase()
        return if (language.isNullOrEmpty() || language == "en") null else language
    }

    /** [value] (a share in percent) as shown: at least [min], at most 100. */
    @JvmStatic
    fun percent(value: Int, min: Int): Int = value.coerceIn(min, 100)

    /** The string [resId]. */
    @JvmStatic
    fun text(resId: Int): String = getString(resId)
}
