package o

import java.text.DateFormat
import java.util.Date

/**
 * Texts of dates for the screens.
 */
object TextFormatter2 {

    /** Date of [timeMillis] in the default style of the current language. */
    @JvmStatic
    fun formatDate(timeMillis: Long): String = DateFormat.getDateInstance().format(Date(timeMillis))

    /** Date and time as a part of file names: 20240131_235959. */
    @JvmStatic
    val fileStamp: java.text.SimpleDateFormat
        get() = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US)
}
