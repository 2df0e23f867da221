/*
 * Turns a raw column value into display text according to its column setting. Booleans become "1"
 * or "0", and date types are formatted from a Date or a millisecond number. Accuracy doubles go
 * through LabelFormatter with 3; anything else uses toString, and null gives empty text.
 */
package app

import java.util.Date
import java.util.Locale

object ValueFormatter {

    fun format(value: Any?, show: ColumnSetting): String {
        var result = ""

        // if we have any boolean value
        if (show is BooleanColumnSetting) {
            // Text is trimmed and lowercased, so " TRUE " gives true; anything unrecognized,
            // including null read as "null", falls back to the setting's default.
            val valueParsed = "$value".lowercase(Locale.ROOT).trim()
            val status = when (valueParsed) {
                "0", "false" -> false
                "1", "true" -> true
                else -> show.getDefaultValue()
            }
            result = if (status) "1" else "0"

        } else if (show.getType() == ValueType.DATE) {
            // A non-Date value must be text holding a whole number of milliseconds, or toLong
            // throws.
            result = if (value == null) "" else if (value is Date) StringUtils2.DATE_TIME_FORMAT.format(value as Date?) else StringUtils2.DATE_TIME_FORMAT.format(Date(value.toString().toLong()))

        } else if (show.getType() == ValueType.DATE_ONLY) {
            result = if (value == null) "" else if (value is Date) StringUtils2.DATE_FORMAT.format(value as Date?) else StringUtils2.DATE_FORMAT.format(Date(value.toString().toLong()))

            // for any value which needs to be rounded (floating point value)
        } else if ((show.getType() == ValueType.ACCURACY_HOR_AVG
                || show.getType() == ValueType.ACCURACY_HOR_MIN
                || show.getType() == ValueType.ACCURACY_HOR_MAX
                || show.getType() == ValueType.ACCURACY_VER_AVG
                || show.getType() == ValueType.ACCURACY_VER_MIN
                || show.getType() == ValueType.ACCURACY_VER_MAX)
            && value is Double
        ) {
            // Accuracy types only match Double values; other number types fall through to toString
            // below.
            result = LabelFormatter.formatNumber((value as Double?)!!, 3)

            // for all other types just use standard toString() call
        } else if (value != null) {
            // A Date reaching this branch is written as its epoch milliseconds.
            result = if (value is Date) value.time.toString() else value.toString()
        }

        return result
    }
}
