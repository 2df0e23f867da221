package o

import java.util.Locale

/**
 * Locales offered for text to speech, parsed from and written as their keys (see [LocaleKeys]).
 */
object LocaleHelper {

    /**
     * Locales the app looks for in a text-to-speech engine.
     */
    enum class Preset(private val key: String) {
        CS_CZ("cs_CZ"), DA_DK("da_DK"), DE_DE("de_DE"), EL_GR("el_GR"), EN_GB("en_GB"),
        EN_US("en_US"), ES_ES("es_ES"), FI_FI("fi_FI"), FR_FR("fr_FR"), HR_HR("hr_HR"),
        HU_HU("hu_HU"), IT_IT("it_IT"), JA_JP("ja_JP"), KO_KR("ko_KR"), NB_NO("nb_NO"),
        NL_NL("nl_NL"), PL_PL("pl_PL"), PT_BR("pt_BR"), PT_PT("pt_PT"), RU_RU("ru_RU"),
        SK_SK("sk_SK"), SL_SI("sl_SI"), SV_SE("sv_SE"), TR_TR("tr_TR"), UK_UA("uk_UA"),
        ZH_CN("zh_CN"), ZH_TW("zh_TW");

        fun key(): String = key
    }

    /**
     * Locale of the device.
     */
    fun systemDefault(): Locale = Locale.getDefault()

    /**
     * Locale the app runs in now (the process default, which follows the app's language).
     */
    fun getCurrentLocale(): Locale = Locale.getDefault()

    /** Language code of the device's language, e.g. "en". */
    fun languageCode(): String = Locale.getDefault().language

    /**
     * Locale of a key "language" or "language_COUNTRY", `null` for an empty key.
     */
    fun parse(key: String?): Locale? {
        if (key.isNullOrBlank()) {
            return null
        }
        val parts = key.trim().split("_", "-")
        return when {
            parts.size >= 2 -> Locale(parts[0], parts[1])
            else -> Locale(parts[0])
        }
    }

    /**
     * Country of the given locale, empty if there is none.
     */
    fun countryFor(locale: Locale?): String = locale?.country ?: ""
}
