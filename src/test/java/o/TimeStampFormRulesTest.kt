package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

/**
 * Times read from imported files (`TimeParser.parseTime`, as the GPX and KML import reads a
 * `<time>`): a time with a numeric offset from UTC taken at that offset, with or without a
 * fraction of the second; a fraction kept in a time without a zone; a file-name date and time
 * keeping its time; a text that is no time giving 0.
 */
@RunWith(RobolectricTestRunner::class)
class TimeStampFormRulesTest {

    private fun utc(text: String) = Instant.parse(text).toEpochMilli()

    @Test
    fun offsetFromUtcIsApplied() {
        // 12:30:45.250 at +02:00 is 10:30:45.250 UTC; at -01:30 it is 14:00:45.250 UTC
        assertEquals(utc("2021-06-01T10:30:45.250Z"), TimeParser.parseTime("2021-06-01T12:30:45.250+0200"))
        assertEquals(utc("2021-06-01T14:00:45.250Z"), TimeParser.parseTime("2021-06-01T12:30:45.250-0130"))
        // the same instant written in UTC and at an offset reads the same
        assertEquals(TimeParser.parseTime("2021-12-31T23:59:59.999Z"), TimeParser.parseTime("2022-01-01T05:29:59.999+0530"))
    }

    @Test
    fun fractionOfTheSecondIsKeptWithoutAZone() {
        // local time either way: only the fraction tells them apart
        val whole = TimeParser.parseTime("2021-06-01T12:30:45")
        assertEquals(250L, TimeParser.parseTime("2021-06-01T12:30:45.250") - whole)
    }

    @Test
    fun fileNameDateKeepsItsTime() {
        // "yyyy-MM-dd_HH-mm-ss" and "yyyyMMdd_HHmmss" (local time) against the day's midnight
        val midnight = TimeParser.parseTime("2021-06-01")
        assertEquals((12 * 3600 + 30 * 60 + 45) * 1000L, TimeParser.parseTime("2021-06-01_12-30-45") - midnight)
        assertEquals((12 * 3600 + 30 * 60 + 45) * 1000L, TimeParser.parseTime("20210601_123045") - midnight)
    }

    @Test
    fun textThatIsNoTimeGivesZero() {
        assertEquals(0L, TimeParser.parseTime(""))
        assertEquals(0L, TimeParser.parseTime("yesterday"))
        assertEquals(0L, TimeParser.parseTime("12:30"))
    }
}
