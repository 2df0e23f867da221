package common

import java.util.Locale

/**
 * Languages the app is translated to.
 */
object Languages {

    /** One language, [code] as "language_COUNTRY" or "language". */
    enum class Language(val code: String) {
        CS_CZ("cs_CZ"), DA_DK("da_DK"), DE("de"), EL_GR("el_GR"), EN_US("en_US"), ES("es"),
        ET_EE("et_EE"), FI_FI("fi_FI"), FR("fr"), HR_HR("hr_HR"), HU_HU("hu_HU"), IT_IT("it_IT"),
        JA_JP("ja_JP"), KO_KR("ko_KR"), NB_NO("nb_NO"), NL("nl"), PL_PL("pl_PL"), PT_PT("pt_PT"),
        RU_RU("ru_RU"), SK_SK("sk_SK"), SL_SI("sl_SI"), UK_UA("uk_UA"), ZH_CN("zh_CN"), ZH_TW("zh_TW");

        /** Locale of this language. */
        val locale: Locale
            get() {
                val parts = code.split("_")
                return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
            }

        /** Name of this language in the current language, such as "German". */
        val displayName: String
            get() = locale.getDisplayName(Locale.getDefault())
    }
}
