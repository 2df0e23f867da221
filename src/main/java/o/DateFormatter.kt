package o

import java.util.Date

/**
 * Returns formatted date, or empty string if value is `null`.
 */
object DateFormatter : (Any?, FormatOptions?) -> String {
    override operator fun invoke(value: Any?, options: FormatOptions?): String {
        return when (value) {
            null -> ""
            is Date -> DisplayFormatter.DATE_FORMAT.format(value.time, relative = false).toString()
            else -> {
                // Numeric text is formatted like a Date's millisecond time; any other value is
                // returned as its text.
                value.toString().toLongOrNull()?.let { time -> DisplayFormatter.DATE_FORMAT.format(time, relative = false).toString() }
                    ?: value.toString()
            }
        }
    }

    /** Day of [date] as shown, e.g. "Tue, 15 Dec". */
    fun formatDay(date: java.util.Calendar): String = formatDay(date.time)

    /** Day of [date] as shown, e.g. "Tue, 15 Dec". */
    fun formatDay(date: Date): String =
        java.text.SimpleDateFormat("EEE, d MMM", java.util.Locale.getDefault()).format(date)
}
