package o

import java.util.Locale

/**
 * Texts the app shows in the current language.
 */
object Localization {

    /**
     * [text], the name of a language as that language writes it, as the current language names
     * it ("Deutsch" gives "German" in English); any other text as it is.
     */
    fun translate(text: CharSequence): CharSequence {
        val name = text.toString().trim()
        val locale = Locale.getAvailableLocales().firstOrNull {
            it.getDisplayLanguage(it).equals(name, ignoreCase = true)
        } ?: return text
        return locale.getDisplayLanguage(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    }
}
