package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How durations are written (DisplayFormatter.formatDuration): seconds that round to 60 carry
 * into the minutes and 60 minutes into the hours, minutes and seconds take two digits, the
 * minutes-seconds form folds hours into minutes, the dynamic form leaves out zero hours, and
 * only the forms with units write them with the wider separator.
 */
@RunWith(RobolectricTestRunner::class)
class DurationFormatRulesTest {

    private fun fmt(ms: Long, format: DisplayFormatter.TimeFormat) =
        DisplayFormatter.formatDuration(ms, format).toString()

    @Test
    fun secondsRoundingToSixtyCarryIntoMinutesAndHours() {
        // 59.4 s stays, 59.6 s and 59.5 s become a full minute
        assertEquals("0:00:59", fmt(59_400, DisplayFormatter.TimeFormat.HH_MM_SS))
        assertEquals("0:01:00", fmt(59_600, DisplayFormatter.TimeFormat.HH_MM_SS))
        assertEquals("0:01:00", fmt(59_500, DisplayFormatter.TimeFormat.HH_MM_SS))
        // 59 min 59.6 s becomes a full hour
        assertEquals("1:00:00", fmt(3_599_600, DisplayFormatter.TimeFormat.HH_MM_SS))
        assertEquals("2:05", fmt(2 * 3_600_000L + 5 * 60_000L + 10_000L, DisplayFormatter.TimeFormat.HH_MM))
    }

    @Test
    fun minutesAndSecondsFormFoldsHoursIntoMinutes() {
        assertEquals("65:07", fmt(3_600_000L + 5 * 60_000L + 7_000L, DisplayFormatter.TimeFormat.MM_SS))
    }

    @Test
    fun dynamicFormLeavesOutZeroHours() {
        assertEquals("05:07", fmt(5 * 60_000L + 7_000L, DisplayFormatter.TimeFormat.DYNAMIC))
        assertEquals("1:05:07", fmt(3_600_000L + 5 * 60_000L + 7_000L, DisplayFormatter.TimeFormat.DYNAMIC))
    }

    @Test
    fun onlyFormsWithUnitsWriteThem() {
        assertEquals("1 h : 05 m", fmt(3_600_000L + 5 * 60_000L, DisplayFormatter.TimeFormat.HH_MM_U))
        assertEquals("1", fmt(3_600_000L + 5 * 60_000L, DisplayFormatter.TimeFormat.HH))
    }
}
