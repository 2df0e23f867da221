/*
 * Unwraps a LocaleItem into a Locale, failing unless it holds a JavaLocaleDelegate.
 */
package app

import java.util.Locale

fun locale(item: LocaleItem): Locale {
    return (item.delegate()!! as JavaLocaleDelegate).javaLocale()
}
