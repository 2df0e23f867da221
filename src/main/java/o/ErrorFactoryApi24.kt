package o

import android.os.Build
import android.os.LocaleList
import androidx.annotation.RequiresApi
import java.util.Locale

/**
 * Factory of Android 7 and newer: the fallback holds every language of the device's list, in
 * the order the user set.
 */
@RequiresApi(Build.VERSION_CODES.N)
class ErrorFactoryApi24 : ErrorFactory {

    override fun create(languageTag: String): RequestError {
        // The tag is read as a locale and written back, so "en_US"-like or mixed-case tags give
        // one well-formed tag.
        val tag = Locale.forLanguageTag(languageTag).toLanguageTag()
        return RequestError { tag }
    }

    override fun fallback(): ErrorMessageList {
        val locales = LocaleList.getDefault()
        return ErrorMessageList(List(locales.size()) { index ->
            ErrorMessage(create(locales[index].toLanguageTag()))
        })
    }
}
