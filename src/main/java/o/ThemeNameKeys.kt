package o

/**
 * Keys of the names of a theme's layers (a layer has its title in several languages, by language
 * code).
 */
object ThemeNameKeys {

    /** Key of the title in the language of the app (e.g. "en"). */
    val DEFAULT_KEY: String
        get() = LanguageSettings.languageCode()
}
