package o

import app.LocaleWrapper

/**
 * Locale the app runs in, as a [LocaleWrapper] (its [LocaleWrapper.tag] is the language tag).
 */
object LocaleRepo {

    /** Locale of the app's texts now. */
    fun current(): LocaleWrapper = LocaleWrapper(LocaleSettings.locale())
}
