package app

import java.util.Locale

/**
 * A [CaseSource] that gives the locale whose case rules apply.
 */
interface LocaleProvider : CaseSource {
    fun locale(): Locale
}
