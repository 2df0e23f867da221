package o

import android.text.format.DateUtils

/**
 * Date of a moment (milliseconds since 1970) as display text: the date in the medium style of the
 * app's locale, or, when asked, relative to now ("yesterday", "in 2 days").
 */
class DateTextFormat {

    /**
     * @param time moment to format
     * @param relative true for the text relative to now (counted in days)
     */
    fun format(time: Long, relative: Boolean): CharSequence {
        return if (relative) {
            DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS)
        } else {
            DisplayFormatter.formatDateRange(time)
        }
    }

    /**
     * Date text of [time], or null for a time that holds no date (zero or less).
     */
    fun formatOrNull(time: Long): String? {
        return if (time <= 0L) null else format(time, relative = false).toString()
    }
}
