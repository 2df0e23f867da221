package o

import java.util.Locale

/**
 * Factory of Android older than 7: the fallback holds only the device's default language.
 */
class ErrorFactoryLegacy : ErrorFactory {

    override fun create(languageTag: String): RequestError {
        val tag = Locale.forLanguageTag(languageTag).toLanguageTag()
        return RequestError { tag }
    }

    override fun fallback(): ErrorMessageList =
        ErrorMessageList(listOf(ErrorMessage(create(Locale.getDefault().toLanguageTag()))))
}
