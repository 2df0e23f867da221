package o

import java.util.Locale

/**
 * Language of the device as map servers take it in tile URLs ("{lang}"), e.g. "en-us".
 */
object LanguageSource {

    @JvmStatic
    fun current(): String {
        val locale = Locale.getDefault()
        return if (locale.country.isNullOrEmpty()) {
            locale.language.lowercase(Locale.ROOT)
        } else {
            (locale.language + "-" + locale.country).lowercase(Locale.ROOT)
        }
    }
}
